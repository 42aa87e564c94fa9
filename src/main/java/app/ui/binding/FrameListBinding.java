/*
 * Groups the views of the fragment_group_ranking layout: an empty-state text, a ListView and a
 * SwipeRefreshLayout under a FrameLayout root. bind runs the three lookups in that order inside a
 * labeled block and returns from within it, so reaching the throw at the end means one view was
 * missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pl.mkonferencja.mowievents.R;

public final class FrameListBinding {
    public final FrameLayout rootView;
    public final EmptyTextBinding emptyView;
    public final ListView listView;
    public final SwipeRefreshLayout refreshLayout;

    public FrameListBinding(FrameLayout rootView, EmptyTextBinding empty, ListView listView2, SwipeRefreshLayout refreshLayout2) {
        this.rootView = rootView;
        this.emptyView = empty;
        this.listView = listView2;
        this.refreshLayout = refreshLayout2;
    }

    /**
     * Looks up the views of an inflated fragment_group_ranking in order. The first missing one
     * throws NullPointerException naming its resource ID.
     */
    @NonNull
    public static FrameListBinding bind(@NonNull View rootView) {
        // Holds the ID currently being looked up; the failure path turns it into a resource name.
        int id;
        missingId: {
            id = R.id.empty;
            TextView emptyViewText = rootView.findViewById(id);
            if (emptyViewText == null) {
                break missingId;
            }
            // The empty view is one TextView, so it is both the root and the text of the wrapper.
            EmptyTextBinding emptyView = new EmptyTextBinding(emptyViewText, emptyViewText);

            id = R.id.listView;
            ListView listView = rootView.findViewById(id);
            if (listView == null) {
                break missingId;
            }

            id = R.id.refreshLayout;
            SwipeRefreshLayout refreshLayout = rootView.findViewById(id);
            if (refreshLayout == null) {
                break missingId;
            }

            // The cast requires a FrameLayout root; any other type throws ClassCastException.
            return new FrameListBinding((FrameLayout) rootView, emptyView, listView, refreshLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
