/*
 * Groups the views of a screen built around a CalendarView, a TabLayout with a ViewPager2, a
 * SwipeRefreshLayout, two MaterialButtons, an inner ConstraintLayout and an empty-state binding,
 * exposed as public final fields. Instances come only from the constructor, which receives views
 * the caller has already found. getRoot returns the ConstraintLayout passed as rootView.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.applandeo.materialcalendarview.CalendarView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

public final class CalendarScreenBinding {
    public final ConstraintLayout rootView;

    public final MaterialButton buttonCalendar;

    /**
     * Holds the button passed as buttonCalendarMyActivities; buttonCalendar holds the one passed
     * as buttonCalendarAllActivities.
     */
    public final MaterialButton buttonCalendarClose;

    /**
     * Holds the ConstraintLayout passed as calendarDay, which is separate from rootView.
     */
    public final ConstraintLayout layout;

    public final CalendarView calendar;

    public final EmptyTextBinding emptyState;

    public final SwipeRefreshLayout swipeRefresh;

    public final TabLayout tabs;

    public final ViewPager2 pager;

    /**
     * Arguments are assigned by position into differently named fields. The two MaterialButtons
     * share a type, so swapping them in a call compiles and silently exchanges buttonCalendar and
     * buttonCalendarClose.
     */
    public CalendarScreenBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final MaterialButton buttonCalendarAllActivities,
            @NonNull final MaterialButton buttonCalendarMyActivities,
            @NonNull final ConstraintLayout calendarDay,
            @NonNull final CalendarView calendarView,
            @NonNull final EmptyTextBinding empty,
            @NonNull final SwipeRefreshLayout pullToRefreshCalendar,
            @NonNull final TabLayout tabLayoutCalendar,
            @NonNull final ViewPager2 viewPagerCalendar) {
        this.rootView = rootView;
        this.buttonCalendar = buttonCalendarAllActivities;
        this.buttonCalendarClose = buttonCalendarMyActivities;
        this.layout = calendarDay;
        this.calendar = calendarView;
        this.emptyState = empty;
        this.swipeRefresh = pullToRefreshCalendar;
        this.tabs = tabLayoutCalendar;
        this.pager = viewPagerCalendar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
