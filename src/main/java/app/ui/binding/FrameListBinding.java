package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds the views of a refreshable ListView screen with an empty-state text, in a FrameLayout
 * root.
 */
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
}
