/*
 * Holds two SwipeRefreshLayouts and a TextView; the first constructor argument is kept as
 * outerRefreshLayout, the second as innerRefreshLayout. Nothing here looks views up, so the caller
 * supplies all three.
 */
package app.ui.binding;

import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class DualRefreshBinding {
    public final SwipeRefreshLayout outerRefreshLayout;
    public final SwipeRefreshLayout innerRefreshLayout;
    public final TextView textView;

    public DualRefreshBinding(SwipeRefreshLayout rootView, SwipeRefreshLayout refreshLayout, TextView textView2) {
        this.outerRefreshLayout = rootView;
        this.innerRefreshLayout = refreshLayout;
        this.textView = textView2;
    }
}
