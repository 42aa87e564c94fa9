/*
 * Holds a RecyclerView, a SwipeRefreshLayout, a FloatingActionButton and an empty-state binding
 * under a RelativeLayout root, exposed as public final fields and through getRoot.
 */
package app.ui.binding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FabListBinding {
    public final RelativeLayout rootView;

    public final EmptyTextBinding empty;

    public final FloatingActionButton fab;

    public final RecyclerView recycler;

    public final SwipeRefreshLayout swipeRefresh;

    /**
     * Names change on the way in: eventFab goes to fab, recyclerViewEvents to recycler and srl to
     * swipeRefresh.
     */
    public FabListBinding(@NonNull final RelativeLayout rootView,
            @NonNull final EmptyTextBinding empty,
            @NonNull final FloatingActionButton eventFab,
            @NonNull final RecyclerView recyclerViewEvents,
            @NonNull final SwipeRefreshLayout srl) {
        this.rootView = rootView;
        this.empty = empty;
        this.fab = eventFab;
        this.recycler = recyclerViewEvents;
        this.swipeRefresh = srl;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
