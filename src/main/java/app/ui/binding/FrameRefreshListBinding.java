/*
 * Groups a FrameLayout root, an empty-state wrapper, a RecyclerView and its SwipeRefreshLayout. It
 * has no lookup method, so every view comes from the constructor's caller.
 */
package app.ui.binding;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class FrameRefreshListBinding {
    public final FrameLayout rootView;
    public final EmptyTextBinding emptyView;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout refreshLayout;

    public FrameRefreshListBinding(FrameLayout rootView, EmptyTextBinding empty, FrameLayout suggestionsListContainer, RecyclerView recyclerView2, SwipeRefreshLayout refreshLayout2) {
        this.rootView = rootView;
        this.emptyView = empty;
        this.recyclerView = recyclerView2;
        this.refreshLayout = refreshLayout2;
    }
}
