/*
 * Holds the views of a list screen under a ConstraintLayout root as public final fields, filled
 * once by the constructor and read back through those fields or getRoot.
 */
package app.ui.binding;

import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Holds a message list screen: a ListView, a SwipeRefreshLayout, a TextView for the
 * no-messages state, a send button and a floating action button.
 */
public final class ListScreenBinding {
    public final ConstraintLayout rootView;

    public final MaterialButton button;

    public final FloatingActionButton fab;

    public final ListView list;

    public final SwipeRefreshLayout swipeRefresh;

    public final TextView text;

    /**
     * Names change on the way in: btnSendMessage becomes button, listViewForumMessages becomes
     * list, srl becomes swipeRefresh and textViewNoMessages becomes text. Each type appears once,
     * so a misordered call fails to compile rather than swapping views.
     */
    public ListScreenBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final MaterialButton btnSendMessage,
            @NonNull final FloatingActionButton fab,
            @NonNull final ListView listViewForumMessages,
            @NonNull final SwipeRefreshLayout srl,
            @NonNull final TextView textViewNoMessages) {
        this.rootView = rootView;
        this.button = btnSendMessage;
        this.fab = fab;
        this.list = listViewForumMessages;
        this.swipeRefresh = srl;
        this.text = textViewNoMessages;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
