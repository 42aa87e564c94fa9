/*
 * Holds the views of a CoordinatorLayout-rooted screen with an AppBarLayout, a MaterialToolbar, a
 * header, image buttons, images and five text views. Many parameter names differ from the fields
 * they fill, so callers must follow the positions in the constructor. getRoot returns the
 * CoordinatorLayout.
 */
package app.ui.binding;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ToolbarBinding2 {
    public final CoordinatorLayout rootView;
    public final MaterialButton buttonVote;
    public final AppCompatImageButton imageButtonNewsFullscreen;
    public final ImageButton imageButtonPlay;
    public final ImageView imageViewLogoSmall;
    public final ImageView imgTimerWhite;
    public final LinearLayout lvDetails;
    public final AppBarLayout relativeLayoutNews;
    public final RelativeLayout headerLayout;
    public final TextView textViewDetail;
    public final TextView textViewShort;
    public final TextView textViewSubtitle;
    public final TextView textViewTitle;
    public final TextView textViewVoteDates;
    public final MaterialToolbar toolbarNews;

    public ToolbarBinding2(CoordinatorLayout rootView, MaterialButton button, AppCompatImageButton backButton, ImageButton menuButton, ImageView iconView, ImageView logoView, LinearLayout scrollView, CoordinatorLayout coordinatorView, AppBarLayout appBar, RelativeLayout headerLayout, TextView titleView, TextView subtitleView, TextView dateView, TextView timeView, TextView placeView, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.buttonVote = button;
        // backButton fills imageButtonNewsFullscreen, menuButton imageButtonPlay, iconView
        // imageViewLogoSmall and logoView imgTimerWhite.
        this.imageButtonNewsFullscreen = backButton;
        this.imageButtonPlay = menuButton;
        this.imageViewLogoSmall = iconView;
        this.imgTimerWhite = logoView;
        this.lvDetails = scrollView;
        // The AppBarLayout argument appBar is stored as relativeLayoutNews, while headerLayout
        // holds the separate RelativeLayout.
        this.relativeLayoutNews = appBar;
        this.headerLayout = headerLayout;
        // The text views map by position: titleView to textViewDetail, subtitleView to
        // textViewShort, dateView to textViewSubtitle, timeView to textViewTitle and placeView to
        // textViewVoteDates.
        this.textViewDetail = titleView;
        this.textViewShort = subtitleView;
        this.textViewSubtitle = dateView;
        this.textViewTitle = timeView;
        this.textViewVoteDates = placeView;
        this.toolbarNews = toolbar;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
