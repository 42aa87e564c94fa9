/*
 * Holds a RecyclerView inside a SwipeRefreshLayout, two MaterialButtons and a TextView under a
 * ConstraintLayout root as public final fields. The constructor sets them once from views the
 * caller has already found.
 */
package app.ui.binding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;

public final class ListWithButtonsBinding {
    public final ConstraintLayout rootView;

    public final MaterialButton buttonFirst;

    public final MaterialButton buttonSecond;

    public final RecyclerView recyclerViewPersonalPlan;

    public final SwipeRefreshLayout srl;

    public final TextView textViewNoActivities;

    /**
     * Arguments go to same-named fields. buttonFirst and buttonSecond share a type, so swapping
     * them in a call compiles and exchanges the two fields silently.
     */
    public ListWithButtonsBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final MaterialButton buttonFirst,
            @NonNull final MaterialButton buttonSecond,
            @NonNull final RecyclerView recyclerViewPersonalPlan,
            @NonNull final SwipeRefreshLayout srl,
            @NonNull final TextView textViewNoActivities) {
        this.rootView = rootView;
        this.buttonFirst = buttonFirst;
        this.buttonSecond = buttonSecond;
        this.recyclerViewPersonalPlan = recyclerViewPersonalPlan;
        this.srl = srl;
        this.textViewNoActivities = textViewNoActivities;
    }
}
