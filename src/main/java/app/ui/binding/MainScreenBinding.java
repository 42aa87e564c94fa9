/*
 * Holds the views of a CoordinatorLayout-rooted screen as public final fields: a BottomAppBar, a
 * FloatingActionButton, a TabLayout, a ViewPager2, and an ImageView with a TextView. The
 * constructor sets them once from views the caller has already found. TabLayout and ViewPager2 are
 * only stored side by side, so linking tabs to pages is up to callers.
 */
package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public final class MainScreenBinding {
    public final CoordinatorLayout rootView;

    public final BottomAppBar bottomAppBar;

    public final FloatingActionButton fab;

    public final ImageView imageViewConfLogo;

    public final TabLayout tabLayout;

    public final TextView textViewConfTitle;

    public final ViewPager2 viewPagerMenuTab;

    /**
     * Stored arguments go to same-named fields. Callers must pass views in this order; the
     * CoordinatorLayout and FrameLayout arguments follow the root and the fab respectively.
     */
    public MainScreenBinding(@NonNull final CoordinatorLayout rootView,
            @NonNull final CoordinatorLayout content, @NonNull final BottomAppBar bottomAppBar,
            @NonNull final FloatingActionButton fab,
            @NonNull final ImageView imageViewConfLogo,
            @NonNull final FrameLayout nav,
            @NonNull final TabLayout tabLayout,
            @NonNull final TextView textViewConfTitle,
            @NonNull final ViewPager2 viewPagerMenuTab) {
        this.rootView = rootView;
        this.bottomAppBar = bottomAppBar;
        this.fab = fab;
        this.imageViewConfLogo = imageViewConfLogo;
        this.tabLayout = tabLayout;
        this.textViewConfTitle = textViewConfTitle;
        this.viewPagerMenuTab = viewPagerMenuTab;
    }
}
