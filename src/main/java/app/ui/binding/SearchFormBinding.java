package app.ui.binding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds a search form: name and query inputs with their layouts, a filter button, a clear button
 * and a title.
 */
public final class SearchFormBinding {
    public final ConstraintLayout rootView;

    public final MaterialButton filterButton;

    public final ImageButton filterClearButton;

    public final TextInputEditText inputName;

    public final TextInputEditText inputQuery;

    public final TextInputLayout queryInputLayout;

    public final TextInputLayout textInputLayout;

    public final TextView title;

    /**
     * inputName and inputQuery share a type, as do queryInputLayout and textInputLayout, so a
     * swapped argument still compiles. layoutCommonFilters must be supplied too.
     */
    public SearchFormBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final MaterialButton filterButton,
            @NonNull final ImageButton filterClearButton,
            @NonNull final TextInputEditText inputName,
            @NonNull final TextInputEditText inputQuery,
            @NonNull final LinearLayout layoutCommonFilters,
            @NonNull final TextInputLayout queryInputLayout,
            @NonNull final TextInputLayout textInputLayout,
            @NonNull final TextView title) {
        this.rootView = rootView;
        this.filterButton = filterButton;
        this.filterClearButton = filterClearButton;
        this.inputName = inputName;
        this.inputQuery = inputQuery;
        this.queryInputLayout = queryInputLayout;
        this.textInputLayout = textInputLayout;
        this.title = title;
    }
}
