/*
 * Holds a ConstraintLayout root and one RecyclerView as public final fields, both set once by the
 * constructor from views the caller has already found.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerScreenBinding {
    public final ConstraintLayout rootView;

    public final RecyclerView recyclerSponsors;

    public RecyclerScreenBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final RecyclerView recyclerSponsors) {
        this.rootView = rootView;
        this.recyclerSponsors = recyclerSponsors;
    }
}
