/*
 * Holds the empty-state text, RecyclerView and SwipeRefreshLayout of the
 * fragment_complex_agenda_detail layout, with a RelativeLayout root that getRoot returns. bind
 * resolves R.id.empty, R.id.recyclerView and R.id.refreshLayout in that order, so a layout missing
 * several of them reports only the first.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pl.mkonferencja.mowievents.R;

public final class EmptyRefreshListBinding {
    public final RelativeLayout rootView;
    public final EmptyTextBinding emptyView;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout refreshLayout;

    public EmptyRefreshListBinding(RelativeLayout rootView, EmptyTextBinding emptyView, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up the views of an inflated fragment_complex_agenda_detail in order. The first missing
     * one throws NullPointerException naming its resource ID.
     */
    @NonNull
    public static EmptyRefreshListBinding bind(@NonNull View rootView) {
        // id is set before each findViewById, so after a break it names the lookup that returned
        // null.
        int id;
        missingId: {
            id = R.id.empty;
            TextView emptyViewText = rootView.findViewById(id);
            if (emptyViewText == null) {
                break missingId;
            }
            // Built right after the empty text is found, with that TextView as both root and
            // content.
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

            // The root is cast to RelativeLayout; any other root type throws ClassCastException
            // here.
            return new EmptyRefreshListBinding((RelativeLayout) rootView, emptyView, recyclerView,
                    refreshLayout);
        }
        // For example, if empty and recyclerView exist but refreshLayout does not, the message
        // ends with the resource name of R.id.refreshLayout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
