/*
 * Inflates a layout holding a ListView, a SwipeRefreshLayout and an empty-state TextView, finds
 * each view by ID and keeps them in public final fields. The static inflate method does the
 * lookups and calls the constructor only after all three are found, so a binding it returns has no
 * null field. getRoot hands back the inflated FrameLayout. A view that cannot be found stops
 * inflate with a NullPointerException naming that view's resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pl.mkonferencja.mowievents.R;

public final class ActivitiesFragmentBinding {
    public final FrameLayout rootView;

    /**
     * Wraps the empty-state TextView; inflate builds it by passing that one view as both
     * constructor arguments.
     */
    public final EmptyTextBinding emptyState;

    public final ListView list;

    public final SwipeRefreshLayout swipeRefresh;

    public ActivitiesFragmentBinding(@NonNull final FrameLayout rootView,
            @NonNull final EmptyTextBinding empty,
            @NonNull final ListView listViewActivities,
            @NonNull final SwipeRefreshLayout swipeRefreshLayoutActivities) {
        this.rootView = rootView;
        this.emptyState = empty;
        this.list = listViewActivities;
        this.swipeRefresh = swipeRefreshLayoutActivities;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false, because parent.addView would otherwise
     * throw NullPointerException. Lookups run in the order empty, list, swipe refresh.
     */
    @NonNull
    public static ActivitiesFragmentBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater derive layout params from
        // parent yet still return the inflated root; with true it would return parent, and the
        // lookups and the FrameLayout cast would run on parent instead.
        View root = inflater.inflate(R.layout.fragment_activities, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Set before every lookup, so after a break it holds the ID of the view that was not
        // found.
        int id;
        missingId: {
            id = R.id.empty;
            View empty = root.findViewById(id);
            if (empty == null) {
                break missingId;
            }
            // A view with this ID that is not a TextView fails here with ClassCastException, not
            // with the missing-view message.
            TextView emptyText = (TextView) empty;
            EmptyTextBinding emptyBinding = new EmptyTextBinding(emptyText, emptyText);

            id = R.id.listViewActivities;
            ListView listViewActivities = (ListView) root.findViewById(id);
            if (listViewActivities == null) {
                break missingId;
            }

            id = R.id.swipeRefreshLayoutActivities;
            SwipeRefreshLayout swipeRefreshLayoutActivities = (SwipeRefreshLayout) root.findViewById(id);
            if (swipeRefreshLayoutActivities == null) {
                break missingId;
            }

            return new ActivitiesFragmentBinding((FrameLayout) root, emptyBinding, listViewActivities,
                    swipeRefreshLayoutActivities);
        }
        // Reached only by a break. getResourceName turns the int ID into a readable name, ending
        // in id/listViewActivities when the list is the absent view.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
