package app.ui.binding;

import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Holds a message list screen: a ListView, a SwipeRefreshLayout (srl), a TextView for the
 * no-messages state, a send button and a floating action button.
 */
public final class ListScreenBinding {
    public final ConstraintLayout rootView;

    public final MaterialButton btnSendMessage;

    public final FloatingActionButton fab;

    public final ListView listViewForumMessages;

    public final SwipeRefreshLayout srl;

    public final TextView textViewNoMessages;

    public ListScreenBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final MaterialButton btnSendMessage,
            @NonNull final FloatingActionButton fab,
            @NonNull final ListView listViewForumMessages,
            @NonNull final SwipeRefreshLayout srl,
            @NonNull final TextView textViewNoMessages) {
        this.rootView = rootView;
        this.btnSendMessage = btnSendMessage;
        this.fab = fab;
        this.listViewForumMessages = listViewForumMessages;
        this.srl = srl;
        this.textViewNoMessages = textViewNoMessages;
    }
}
