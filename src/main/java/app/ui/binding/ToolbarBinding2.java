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

/**
 * Holds the views of a toolbar screen: the app bar and toolbar, a header with title, subtitle,
 * date, time and place texts, and the back, menu and action buttons.
 */
public final class ToolbarBinding2 {
    public final CoordinatorLayout rootView;
    public final MaterialButton button;
    public final AppCompatImageButton backButton;
    public final ImageButton menuButton;
    public final ImageView iconView;
    public final ImageView logoView;
    public final AppBarLayout appBar;
    public final RelativeLayout headerLayout;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView dateView;
    public final TextView timeView;
    public final TextView placeView;
    public final MaterialToolbar toolbar;

    /**
     * Takes sixteen views in a fixed order. Callers must keep that order, because several
     * arguments share a type and a swapped pair would still compile.
     */
    public ToolbarBinding2(CoordinatorLayout rootView, MaterialButton button, AppCompatImageButton backButton, ImageButton menuButton, ImageView iconView, ImageView logoView, LinearLayout scrollView, CoordinatorLayout coordinatorView, AppBarLayout appBar, RelativeLayout headerLayout, TextView titleView, TextView subtitleView, TextView dateView, TextView timeView, TextView placeView, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.button = button;
        this.backButton = backButton;
        this.menuButton = menuButton;
        this.iconView = iconView;
        this.logoView = logoView;
        this.appBar = appBar;
        this.headerLayout = headerLayout;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.dateView = dateView;
        this.timeView = timeView;
        this.placeView = placeView;
        this.toolbar = toolbar;
    }
}
