/*
 * Inflates a layout holding a ListView, a SwipeRefreshLayout and an empty-state TextView, finds
 * each by ID and keeps them in public final fields. inflate does the lookups and calls the
 * constructor only after all three are found, so a binding it returns has no null field. getRoot
 * hands back the inflated FrameLayout.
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

public final class SpeakersFragmentBinding {
    public final FrameLayout rootView;

    /**
     * Wraps the empty-state TextView; inflate builds it by passing that one view as both
     * constructor arguments.
     */
    public final EmptyTextBinding emptyState;

    public final ListView list;

    public final SwipeRefreshLayout swipeRefresh;

    public SpeakersFragmentBinding(@NonNull final FrameLayout rootView,
            @NonNull final EmptyTextBinding empty,
            @NonNull final ListView listViewAllSpeakers,
            @NonNull final SwipeRefreshLayout swipeRefreshLayoutSpeakers) {
        this.rootView = rootView;
        this.emptyState = empty;
        this.list = listViewAllSpeakers;
        this.swipeRefresh = swipeRefreshLayoutSpeakers;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false, because parent.addView would otherwise
     * throw NullPointerException. Lookups run in the order empty, listViewSpeakers,
     * swipeRefreshLayoutSpeakers.
     */
    @NonNull
    public static SpeakersFragmentBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the call returns the inflated root rather than parent; the
        // optional addView does the attaching.
        View root = inflater.inflate(R.layout.fragment_speakers, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Set before every lookup, so after a break it holds the ID that was not found. If the
        // list is missing, the message names listViewSpeakers and the refresh layout is never
        // searched.
        int id;
        missingId: {
            id = R.id.empty;
            View empty = root.findViewById(id);
            if (empty == null) {
                break missingId;
            }
            // A view under this ID that is not a TextView throws ClassCastException here instead
            // of the missing-view message.
            TextView emptyText = (TextView) empty;
            EmptyTextBinding emptyBinding = new EmptyTextBinding(emptyText, emptyText);

            id = R.id.listViewSpeakers;
            ListView listViewAllSpeakers = (ListView) root.findViewById(id);
            if (listViewAllSpeakers == null) {
                break missingId;
            }

            id = R.id.swipeRefreshLayoutSpeakers;
            SwipeRefreshLayout swipeRefreshLayoutSpeakers = (SwipeRefreshLayout) root.findViewById(id);
            if (swipeRefreshLayoutSpeakers == null) {
                break missingId;
            }

            // The cast requires a FrameLayout at the top of the layout, or it throws
            // ClassCastException.
            return new SpeakersFragmentBinding((FrameLayout) root, emptyBinding, listViewAllSpeakers,
                    swipeRefreshLayoutSpeakers);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
