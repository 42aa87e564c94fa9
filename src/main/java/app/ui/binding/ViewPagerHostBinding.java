/*
 * Holds a RelativeLayout root and one ViewPager2 as public final fields, both set once by the
 * constructor.
 */
package app.ui.binding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public final class ViewPagerHostBinding {
    public final RelativeLayout rootView;

    public final ViewPager2 viewPagerSlider;

    public ViewPagerHostBinding(@NonNull final RelativeLayout rootView,
            @NonNull final ViewPager2 viewPagerSlider) {
        this.rootView = rootView;
        this.viewPagerSlider = viewPagerSlider;
    }
}
