/*
 * Groups a RelativeLayout root, a material button, an empty-state wrapper, a RecyclerView and a
 * SwipeRefreshLayout, each stored as given to the constructor. No lookup method exists here, so
 * the caller must find the views itself.
 */
package app.ui.binding;

import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;

public final class RefreshListBinding {
    public final RelativeLayout rootView;
    public final MaterialButton button;
    public final EmptyTextBinding emptyView;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout refreshLayout;

    public RefreshListBinding(RelativeLayout rootView, MaterialButton button, EmptyTextBinding emptyView, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.button = button;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }
}
