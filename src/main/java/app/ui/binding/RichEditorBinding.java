/*
 * Groups the views of a RelativeLayout-rooted editor screen: a RichEditText, an empty-state
 * wrapper, bold and italic buttons, an image, a tools row, a progress bar, and a RecyclerView with
 * a SwipeRefreshLayout. There is no inflate or bind method, so all references come from the
 * constructor's caller.
 */
package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pl.elnobex.mkonferencja.view.RichEditText;

public final class RichEditorBinding {
    public final RelativeLayout rootView;
    /**
     * The editor view is of the app's own RichEditText type rather than a platform widget.
     */
    public final RichEditText editor;
    public final EmptyTextBinding emptyView;
    public final ImageButton boldButton;
    public final ImageButton italicButton;
    public final ImageView imageView;
    public final LinearLayout toolsLayout;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout refreshLayout;

    public RichEditorBinding(RelativeLayout rootView, RichEditText editor, EmptyTextBinding emptyView, FrameLayout stubLayout, ImageButton boldButton, ImageButton italicButton, ImageView imageView, LinearLayout toolsLayout, ProgressBar progressBar, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.editor = editor;
        this.emptyView = emptyView;
        this.boldButton = boldButton;
        this.italicButton = italicButton;
        this.imageView = imageView;
        this.toolsLayout = toolsLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }
}
