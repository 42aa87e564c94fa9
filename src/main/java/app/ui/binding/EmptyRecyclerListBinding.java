/*
 * Groups an empty-state text, a RecyclerView and a SwipeRefreshLayout under a RelativeLayout root
 * for the fragment_contact layout. The empty text is wrapped in an EmptyTextBinding as soon as it
 * is found, before the other two lookups run.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pl.mkonferencja.mowievents.R;

public final class EmptyRecyclerListBinding {
    public final RelativeLayout rootView;
    /**
     * Wraps the single TextView with ID empty; its getRoot and its textView field give the same
     * view.
     */
    public final EmptyTextBinding emptyView;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout refreshLayout;

    public EmptyRecyclerListBinding(RelativeLayout rootView, EmptyTextBinding emptyView, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }

    /**
     * Looks up the views of an inflated fragment_contact in order. The first missing one throws
     * NullPointerException naming its resource ID.
     */
    @NonNull
    public static EmptyRecyclerListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.empty;
            TextView emptyViewText = rootView.findViewById(id);
            if (emptyViewText == null) {
                break missingId;
            }
            // The same TextView is passed as both arguments because the empty view is just that
            // one TextView; if a later lookup fails, this wrapper is simply dropped.
            EmptyTextBinding emptyView = new EmptyTextBinding(emptyViewText, emptyViewText);

            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.refreshLayout;
            SwipeRefreshLayout refreshLayout = rootView.findViewById(id);
            if (refreshLayout == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout's root is not a RelativeLayout.
            return new EmptyRecyclerListBinding((RelativeLayout) rootView, emptyView, recyclerView,
                    refreshLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
