package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Holds the views of a scrolling detail form. It has a button, a FAB and a row of back, edit,
 * delete, share, favorite and menu image buttons, plus title, date, description, price and
 * location texts, a photo, and swipe-to-refresh.
 */
public final class ScrollFormBinding2 {
    public final FrameLayout rootView;
    public final MaterialButton button;
    public final FloatingActionButton fab;
    public final AppCompatImageButton backButton;
    public final AppCompatImageButton editButton;
    public final AppCompatImageButton deleteButton;
    public final AppCompatImageButton shareButton;
    public final AppCompatImageButton favoriteButton;
    public final AppCompatImageButton menuButton;
    public final ImageView imageView;
    public final LinearLayout contentLayout;
    public final NestedScrollView scrollView;
    public final SwipeRefreshLayout refreshLayout;
    public final TextView titleView;
    public final TextView dateView;
    public final TextView descriptionView;
    public final TextView priceView;
    public final TextView locationView;
    public final ImageView photoView;

    /**
     * The six AppCompatImageButton arguments are told apart only by position. Callers must pass
     * them in the declared order.
     */
    public ScrollFormBinding2(FrameLayout rootView, MaterialButton button, FloatingActionButton fab, AppCompatImageButton backButton, AppCompatImageButton editButton, AppCompatImageButton deleteButton, AppCompatImageButton shareButton, AppCompatImageButton favoriteButton, AppCompatImageButton menuButton, ImageView imageView, LinearLayout scrollView, NestedScrollView contentLayout, LinearLayout linearLayout, SwipeRefreshLayout refreshLayout, TextView titleView, TextView dateView, TextView subtitleView, TextView descriptionView, TextView captionView, TextView priceView, TextView locationView, ImageView photoView) {
        this.rootView = rootView;
        this.button = button;
        this.fab = fab;
        this.backButton = backButton;
        this.editButton = editButton;
        this.deleteButton = deleteButton;
        this.shareButton = shareButton;
        this.favoriteButton = favoriteButton;
        this.menuButton = menuButton;
        this.imageView = imageView;
        // Assignment follows the types, not the parameter names. The LinearLayout argument becomes
        // contentLayout and the NestedScrollView argument becomes scrollView.
        this.contentLayout = scrollView;
        this.scrollView = contentLayout;
        this.refreshLayout = refreshLayout;
        this.titleView = titleView;
        this.dateView = dateView;
        this.descriptionView = descriptionView;
        this.priceView = priceView;
        this.locationView = locationView;
        this.photoView = photoView;
    }
}
