/*
 * Holds the views of a FrameLayout-rooted screen: a link button, a map floating action button, six
 * image buttons, a logo, address, date, text and title labels, a NestedScrollView and a
 * SwipeRefreshLayout. Parameter names often don't match the fields they fill, so callers must
 * follow the mapping in the constructor, not the names. getRoot returns the FrameLayout.
 */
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

public final class ScrollFormBinding2 {
    public final FrameLayout rootView;
    public final MaterialButton buttonConfLink;
    public final FloatingActionButton buttonConfMap;
    public final AppCompatImageButton imageButtonMainEmail;
    public final AppCompatImageButton imageButtonMainFacebook;
    public final AppCompatImageButton imageButtonMainInstagram;
    public final AppCompatImageButton imageButtonMainLinkedIn;
    public final AppCompatImageButton imageButtonMainTwitter;
    public final AppCompatImageButton imageButtonMainYoutube;
    public final ImageView imageViewConfLogo;
    public final LinearLayout linearSocial;
    public final NestedScrollView scrollView;
    public final SwipeRefreshLayout refreshLayout;
    public final TextView textViewConfAddress;
    public final TextView textViewConfAddress2;
    public final TextView textViewConfDate;
    public final TextView textViewConfText;
    public final TextView textViewConfTitle;
    public final ImageView transparentImage;

    public ScrollFormBinding2(FrameLayout rootView, MaterialButton button, FloatingActionButton fab, AppCompatImageButton backButton, AppCompatImageButton editButton, AppCompatImageButton deleteButton, AppCompatImageButton shareButton, AppCompatImageButton favoriteButton, AppCompatImageButton menuButton, ImageView imageView, LinearLayout scrollView, NestedScrollView contentLayout, LinearLayout linearLayout, SwipeRefreshLayout refreshLayout, TextView titleView, TextView dateView, TextView subtitleView, TextView descriptionView, TextView captionView, TextView priceView, TextView locationView, ImageView photoView) {
        this.rootView = rootView;
        // button becomes buttonConfLink, and the floating action button becomes buttonConfMap.
        this.buttonConfLink = button;
        this.buttonConfMap = fab;
        // The six AppCompatImageButton arguments, backButton through menuButton, fill the six
        // imageButtonMain fields in the order those fields are declared.
        this.imageButtonMainEmail = backButton;
        this.imageButtonMainFacebook = editButton;
        this.imageButtonMainInstagram = deleteButton;
        this.imageButtonMainLinkedIn = shareButton;
        this.imageButtonMainTwitter = favoriteButton;
        this.imageButtonMainYoutube = menuButton;
        this.imageViewConfLogo = imageView;
        // Assignment follows the types, not the parameter names. The LinearLayout argument becomes
        // linearSocial and the NestedScrollView argument becomes scrollView.
        this.linearSocial = scrollView;
        this.scrollView = contentLayout;
        this.refreshLayout = refreshLayout;
        // The TextView arguments are mapped against their names as well: titleView fills
        // textViewConfAddress, dateView textViewConfAddress2, descriptionView textViewConfDate,
        // priceView textViewConfText and locationView textViewConfTitle.
        this.textViewConfAddress = titleView;
        this.textViewConfAddress2 = dateView;
        this.textViewConfDate = descriptionView;
        this.textViewConfText = priceView;
        this.textViewConfTitle = locationView;
        // The last ImageView argument, photoView, is stored as transparentImage, separate from
        // imageViewConfLogo.
        this.transparentImage = photoView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
