/*
 * Holds a RecyclerView inside a SwipeRefreshLayout and an empty-state binding under a
 * ConstraintLayout root, exposed as public final fields and through getRoot.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class SwipeListBinding {
    public final ConstraintLayout rootView;

    public final EmptyTextBinding empty;

    /**
     * Holds a RecyclerView, not a ListView, so RecyclerView adapter and layout manager calls apply
     * to it.
     */
    public final RecyclerView listView;

    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * recyclerViewFavouriteActivities goes to listView and srl to swipeRefreshLayout.
     */
    public SwipeListBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final EmptyTextBinding empty,
            @NonNull final RecyclerView recyclerViewFavouriteActivities,
            @NonNull final SwipeRefreshLayout srl) {
        this.rootView = rootView;
        this.empty = empty;
        this.listView = recyclerViewFavouriteActivities;
        this.swipeRefreshLayout = srl;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
