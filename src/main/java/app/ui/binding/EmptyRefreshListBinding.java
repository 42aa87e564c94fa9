package app.ui.binding;

import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds the views of a list screen with an empty-state text, a recycler list and swipe-to-refresh.
 * Every field is final and public.
 */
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
}
