/*
 * Inflates activity_partner_details and gives typed access to its TabLayout and ViewPager2 under a
 * RelativeLayout root. inflate finds tabLayout first, then viewPager, and builds the binding only
 * when both exist; getRoot returns the root for the caller to display.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import pl.mkonferencja.mowievents.R;

public final class TabsBinding3 {
    public final RelativeLayout rootView;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    /**
     * editTitle is stored as tabLayout and editBusinessCard as viewPager.
     */
    public TabsBinding3(RelativeLayout rootView, TabLayout editTitle, ViewPager2 editBusinessCard) {
        this.rootView = rootView;
        this.tabLayout = editTitle;
        this.viewPager = editBusinessCard;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates activity_partner_details with no parent and looks up its views. The first missing
     * one throws NullPointerException naming its resource ID.
     */
    @NonNull
    public static TabsBinding3 inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_partner_details, null, false);
        int id;
        missingId: {
            id = R.id.tabLayout;
            TabLayout tabLayout = root.findViewById(id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager2 viewPager = root.findViewById(id);
            if (viewPager == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout root is not a RelativeLayout.
            return new TabsBinding3((RelativeLayout) root, tabLayout, viewPager);
        }
        // If tabLayout is present but viewPager is not, id is R.id.viewPager here and the message
        // names it.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
