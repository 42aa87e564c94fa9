package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import pl.mkonferencja.mowievents.R;

/**
 * Holds the event switcher views under a LinearLayout root: the tabs of the event groups and the
 * pager of their event lists inside the coordinator that anchors messages.
 */
public final class ActivityEventSwitcherBinding {
    public final LinearLayout rootView;

    public final CoordinatorLayout pager;

    public final TabLayout tabLayoutEvents;

    public final ViewPager viewPagerEvents;

    public ActivityEventSwitcherBinding(@NonNull final LinearLayout rootView,
            @NonNull final CoordinatorLayout pager,
            @NonNull final TabLayout tabLayoutEvents,
            @NonNull final ViewPager viewPagerEvents) {
        this.rootView = rootView;
        this.pager = pager;
        this.tabLayoutEvents = tabLayoutEvents;
        this.viewPagerEvents = viewPagerEvents;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates activity_event_switcher with no parent and looks up its views. The first missing
     * one throws NullPointerException naming its resource ID.
     */
    @NonNull
    public static ActivityEventSwitcherBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_event_switcher, null, false);
        int id;
        missingId: {
            id = R.id.pager;
            CoordinatorLayout pager = root.findViewById(id);
            if (pager == null) {
                break missingId;
            }

            id = R.id.tabLayoutEvents;
            TabLayout tabLayoutEvents = root.findViewById(id);
            if (tabLayoutEvents == null) {
                break missingId;
            }

            id = R.id.viewPagerEvents;
            ViewPager viewPagerEvents = root.findViewById(id);
            if (viewPagerEvents == null) {
                break missingId;
            }

            return new ActivityEventSwitcherBinding((LinearLayout) root, pager, tabLayoutEvents,
                    viewPagerEvents);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
