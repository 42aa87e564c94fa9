package app.ui.binding;

import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/**
 * Holds the views of a tabbed screen: the tab strip and the pager below it.
 */
public final class TabsBinding3 {
    public final RelativeLayout rootView;
    public final TabLayout tabLayout;
    public final ViewPager2 pager;

    public TabsBinding3(RelativeLayout rootView, TabLayout editTitle, ViewPager2 editBusinessCard) {
        this.rootView = rootView;
        // The TabLayout and ViewPager2 arrive as editTitle and editBusinessCard. Their types
        // decide which field each fills.
        this.tabLayout = editTitle;
        this.pager = editBusinessCard;
    }
}
