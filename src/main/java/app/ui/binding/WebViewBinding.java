/*
 * Binds the views of the activity_video_web layout and exposes a ConstraintLayout root, a
 * SwipeRefreshLayout and a WebView through public final fields. The static inflate method inflates
 * the layout without a parent, looks up six views by ID in a fixed order and passes them to the
 * constructor. If any lookup returns null, the search stops at that view and the method throws an
 * exception naming its ID. getRoot returns the inflated root, which the caller attaches.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.mkonferencja.mowievents.R;

public final class WebViewBinding{

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayoutWeb;
    @NonNull
    public final WebView webView;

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
        // swipeRefreshLayoutWeb takes the argument named refreshLayout.
        this.swipeRefreshLayoutWeb = refreshLayout;
        this.webView = webView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates activity_video_web with no parent and looks up its views. The first missing one
     * throws NullPointerException naming its resource ID.
     */
    @NonNull
    public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater returns the root view unattached and without
        // parent-generated layout parameters.
        View root = inflater.inflate(R.layout.activity_video_web, null, false);
        // id is assigned before each lookup so that after a break it still holds the ID that was
        // not found.
        int id;
        missingId: {
            id = R.id.buttonChat;
            FloatingActionButton buttonChat = root.findViewById(id);
            if (buttonChat == null) {
                break missingId;
            }

            id = R.id.container;
            FragmentContainerView container = root.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = R.id.swipeRefreshLayoutWeb;
            SwipeRefreshLayout swipeRefreshLayoutWeb = root.findViewById(id);
            if (swipeRefreshLayoutWeb == null) {
                break missingId;
            }

            id = R.id.textViewChatCount;
            TextView textViewChatCount = root.findViewById(id);
            if (textViewChatCount == null) {
                break missingId;
            }

            id = R.id.viewChat;
            ConstraintLayout viewChat = root.findViewById(id);
            if (viewChat == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = root.findViewById(id);
            if (webView == null) {
                break missingId;
            }

            // Arguments follow the constructor's order: buttonChat fills addFab, container fills
            // FragmentContainerView1, textViewChatCount fills statusText and viewChat fills
            // selectVideoLayout. The root is cast to ConstraintLayout, which throws
            // ClassCastException for any other root type.
            return new WebViewBinding((ConstraintLayout) root, buttonChat, container,
                    swipeRefreshLayoutWeb, textViewChatCount, viewChat, webView);
        }
        // getResourceName resolves the failed ID to its name. For example, a missing webView gives
        // a message ending in id/webView.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
