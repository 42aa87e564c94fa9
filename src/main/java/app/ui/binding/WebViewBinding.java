package app.ui.binding;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class WebViewBinding{

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    public final WebView webView;

    /**
     * Exposes the root, the swipe refresh layout and the WebView. The WebView is the last
     * argument, after the TextView and the second ConstraintLayout.
     */
    public WebViewBinding(
            @NonNull final ConstraintLayout rootLayout,
            @NonNull final FloatingActionButton addFab,
            @NonNull final FragmentContainerView FragmentContainerView1,
            @NonNull final SwipeRefreshLayout refreshLayout,
            @NonNull final TextView statusText,
            @NonNull final ConstraintLayout selectVideoLayout,
            @NonNull final WebView webView)
    {
        this.rootLayout = rootLayout;
        this.refreshLayout = refreshLayout;
        this.webView = webView;
    }
}
