/*
 * Inflates fragment_events_list and gives typed access to its empty-state text and its ListView
 * under a FrameLayout root. inflate adds the new view to the given parent when asked, then checks
 * both IDs and throws naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import pl.mkonferencja.mowievents.R;

public final class EventsListBinding {
    public final FrameLayout rootView;
    public final EmptyTextBinding emptyView;
    public final ListView listView;

    public EventsListBinding(FrameLayout rootView, EmptyTextBinding emptyView, ListView listView) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.listView = listView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static EventsListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        int i;
        // Inflating with attachToRoot false returns the layout's own root rather than parent,
        // which the casts and lookups below need; attaching is then done by hand.
        View rootView = inflater.inflate(R.layout.fragment_events_list, parent, false);
        if (attachToRoot) {
            parent.addView(rootView);
        }
        // i starts at R.id.empty and becomes R.id.listViewEvents only once that lookup has failed,
        // so the message names the view actually missing.
        i = R.id.empty;
        View emptyId = rootView.findViewById(R.id.empty);
        if (emptyId != null) {
            TextView textView = (TextView) emptyId;
            EmptyTextBinding emptyView = new EmptyTextBinding(textView, textView);
            ListView listView = (ListView) rootView.findViewById(R.id.listViewEvents);
            if (listView != null) {
                return new EventsListBinding((FrameLayout) rootView, emptyView, listView);
            }
            i = R.id.listViewEvents;
        }
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
