/*
 * Groups the views of a list screen as public final fields: a RecyclerView inside a
 * SwipeRefreshLayout, a ProgressBar, an ExtendedFloatingActionButton, two MaterialButtons, a
 * RichEditText, an ImageView, a LinearLayout and an empty-state binding. Instances come only from
 * the constructor, which receives views the caller has already found. Callers read the
 * ConstraintLayout root through rootView.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import pl.elnobex.mkonferencja.view.RichEditText;

public final class EventsScreenBinding {
    public final ConstraintLayout rootView;

    public final ExtendedFloatingActionButton extended;

    /**
     * Its type comes from the app's own view package rather than from the platform or the Material
     * library.
     */
    public final RichEditText floatingSearchView;

    /**
     * Empty-state binding, handed in already built rather than found here.
     */
    public final EmptyTextBinding empty;

    public final MaterialButton mBtnFilter;

    public final MaterialButton mMyEventFilter;

    public final ImageView imageView;

    public final LinearLayout linearLayout;

    public final ProgressBar progressBar;

    public final RecyclerView recyclerViewEvents;

    public final SwipeRefreshLayout srl;

    /**
     * Stored arguments go to same-named fields, so the call must follow this exact order.
     * mBtnFilter and mMyEventFilter are both MaterialButtons, so swapping them compiles and
     * exchanges the two fields without warning.
     */
    public EventsScreenBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final ConstraintLayout constraintLayout,
            @NonNull final ExtendedFloatingActionButton extended,
            @NonNull final RichEditText floatingSearchView,
            @NonNull final EmptyTextBinding empty,
            @NonNull final MaterialButton mBtnFilter,
            @NonNull final MaterialButton mMyEventFilter,
            @NonNull final ImageView imageView,
            @NonNull final LinearLayout linearLayout,
            @NonNull final ProgressBar progressBar,
            @NonNull final RecyclerView recyclerViewEvents,
            @NonNull final SwipeRefreshLayout srl) {
        this.rootView = rootView;
        this.extended = extended;
        this.floatingSearchView = floatingSearchView;
        this.empty = empty;
        this.mBtnFilter = mBtnFilter;
        this.mMyEventFilter = mMyEventFilter;
        this.imageView = imageView;
        this.linearLayout = linearLayout;
        this.progressBar = progressBar;
        this.recyclerViewEvents = recyclerViewEvents;
        this.srl = srl;
    }
}
