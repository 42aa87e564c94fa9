/*
 * Inflates fragment_chat and resolves its child views once into final fields, so callers use them
 * without further lookups. The private constructor casts the inflated root and looks up each child
 * with find, in field order. The first missing ID throws, so no partly filled binding is returned.
 * inflate is the only way to build one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pl.elnobex.mkonferencja.view.RichEditText;
import pl.mkonferencja.mowievents.R;

/**
 * Views of fragment_chat: the messages list and, below it, the picked picture and the send bar
 * (linearLayout).
 */
public final class ChatBinding {
    public final RelativeLayout rootView;

    public final SwipeRefreshLayout swipeRefresh;

    public final RecyclerView recyclerView;

    public final ImageView image;

    public final LinearLayout linearLayout;

    public final ImageButton attachButton;

    public final RichEditText editText;

    public final ImageButton sendButton;

    public final ProgressBar progressBar;

    private ChatBinding(@NonNull View root) {
        // The layout's root must be a RelativeLayout; any other root type fails here with
        // ClassCastException before any child is looked up.
        this.rootView = (RelativeLayout) root;
        // Lookups run in this order, so with two views missing, the swipe layout's ID is the one
        // reported.
        this.swipeRefresh = find(root, R.id.swipeRefreshLayoutChatMessages);
        this.recyclerView = find(root, R.id.recyclerViewChat);
        this.image = find(root, R.id.imageViewChatAttachment);
        this.linearLayout = find(root, R.id.linearChatSend);
        this.attachButton = find(root, R.id.imageButtonChatAttachment);
        this.editText = find(root, R.id.editTextChatMessage);
        this.sendButton = find(root, R.id.imageButtonChatSend);
        this.progressBar = find(root, R.id.progressBarChatSend);
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /** Throws NullPointerException naming the first view the layout lacks. */
    private static <V extends View> V find(View root, int id) {
        V view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return view;
    }

    @NonNull
    public static ChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // attachToRoot is false, so parent, which may be null, only supplies layout params, and
        // the caller adds the returned root itself.
        return new ChatBinding(inflater.inflate(R.layout.fragment_chat, parent, false));
    }
}
