/*
 * Inflates fragment_gallery and gives typed access to its empty-state text, a floating action
 * button, a RecyclerView and a SwipeRefreshLayout under a RelativeLayout root. inflate checks the
 * four IDs through nested ifs, each level reached only if the one above found its view, and throws
 * naming the first ID that came back null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.mkonferencja.mowievents.R;

public final class GalleryBinding2 {
    public final RelativeLayout rootView;
    public final EmptyTextBinding emptyView;
    public final FloatingActionButton fab;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout refreshLayout;

    public GalleryBinding2(RelativeLayout rootView, EmptyTextBinding emptyView, FloatingActionButton fab, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.fab = fab;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static GalleryBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        int i;
        // attachToRoot is passed as false so inflate returns the layout root instead of parent;
        // when requested, the view is added to parent right after.
        View rootView = inflater.inflate(R.layout.fragment_gallery, parent, false);
        if (attachToRoot) {
            parent.addView(rootView);
        }
        // i is set to each ID before its lookup, so when the nesting falls through it holds the
        // last ID tried, which is the missing one.
        i = R.id.empty;
        View emptyId = rootView.findViewById(R.id.empty);
        if (emptyId != null) {
            TextView textView = (TextView) emptyId;
            EmptyTextBinding emptyView = new EmptyTextBinding(textView, textView);
            i = R.id.fabNewPhoto;
            FloatingActionButton fabNewPhoto = (FloatingActionButton) rootView.findViewById(R.id.fabNewPhoto);
            if (fabNewPhoto != null) {
                i = R.id.listViewGallery;
                RecyclerView listViewGallery = (RecyclerView) rootView.findViewById(R.id.listViewGallery);
                if (listViewGallery != null) {
                    i = R.id.swipeRefreshLayoutGallery;
                    SwipeRefreshLayout swipeRefreshLayoutGallery = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayoutGallery);
                    if (swipeRefreshLayoutGallery != null) {
                        return new GalleryBinding2((RelativeLayout) rootView, emptyView, fabNewPhoto, listViewGallery, swipeRefreshLayoutGallery);
                    }
                }
            }
        }
        // Example: if empty and fabNewPhoto are found but listViewGallery is not, i equals
        // R.id.listViewGallery and the message names it. A root that is not a RelativeLayout would
        // instead throw ClassCastException at the constructor call.
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
