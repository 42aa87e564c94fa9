/*
 * Holds a RelativeLayout root, a SwipeRefreshLayout and a WebView, each stored as passed to the
 * constructor; there is no lookup method, so the caller supplies all three.
 */
package app.ui.binding;

import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class WebPageBinding {
    public final RelativeLayout rootView;
    public final SwipeRefreshLayout refreshLayout;
    public final WebView webView;

    public WebPageBinding(RelativeLayout rootView, SwipeRefreshLayout refreshLayout, WebView webView) {
        this.rootView = rootView;
        this.refreshLayout = refreshLayout;
        this.webView = webView;
    }
}
