/*
 * Inflates a ConstraintLayout-rooted form with a MaterialButton, an ImageButton, two
 * TextInputEditText inputs with two TextInputLayout wrappers, a LinearLayout and a TextView, and
 * keeps all but the LinearLayout in public final fields. inflate is the entry point: it inflates
 * with no parent, checks eight IDs in a fixed order and only then calls the constructor. The
 * constructor's parameter names differ from its fields, but inflate passes views in parameter
 * order, so each field gets the view whose ID matches its name. getRoot returns the inflated root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.mkonferencja.mowievents.R;

public final class SearchFormBinding {
    public final ConstraintLayout rootView;

    /**
     * Receives the argument named filterButton; inflate supplies the view with ID buttonPin.
     */
    public final MaterialButton buttonPin;

    /**
     * Receives filterClearButton; inflate supplies the ImageButton with ID buttonPinClose.
     */
    public final ImageButton buttonPinClose;

    /**
     * editTextPin takes the argument named inputName and editTextPin2 the one named inputQuery;
     * inflate fills them from IDs editTextPin and editTextPin2.
     */
    public final TextInputEditText editTextPin;

    public final TextInputEditText editTextPin2;

    /**
     * textInputLayout1 takes queryInputLayout and textInputLayout2 takes textInputLayout; from
     * inflate they are the views with IDs textInputLayout1 and textInputLayout2.
     */
    public final TextInputLayout textInputLayout1;

    public final TextInputLayout textInputLayout2;

    public final TextView textViewPin;

    /**
     * Assigns by position, skipping layoutCommonFilters. The two inputs and the two layouts share
     * types, so a reordered call compiles and swaps fields silently. Keep inflate's final call in
     * step with this list.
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
        this.buttonPin = filterButton;
        this.buttonPinClose = filterClearButton;
        this.editTextPin = inputName;
        this.editTextPin2 = inputQuery;
        this.textInputLayout1 = queryInputLayout;
        this.textInputLayout2 = textInputLayout;
        this.textViewPin = title;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates activity_lock_screen with no parent and looks up its views. The first missing one
     * throws NullPointerException naming its resource ID.
     */
    @NonNull
    public static SearchFormBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent no LayoutParams are generated for the root, so its layout_width and
        // layout_height attributes take effect only once it is added to a parent with params of
        // its own.
        View root = inflater.inflate(R.layout.activity_lock_screen, null, false);
        // Set before each lookup, so a break leaves it on the first absent ID. If editTextPin2 is
        // missing, the message names it and linearLayoutPin, the layouts and textViewPin are never
        // searched.
        int id;
        missingId: {
            id = R.id.buttonPin;
            MaterialButton buttonPin = root.findViewById(id);
            if (buttonPin == null) {
                break missingId;
            }

            id = R.id.buttonPinClose;
            ImageButton buttonPinClose = root.findViewById(id);
            if (buttonPinClose == null) {
                break missingId;
            }

            id = R.id.editTextPin;
            TextInputEditText editTextPin = root.findViewById(id);
            if (editTextPin == null) {
                break missingId;
            }

            id = R.id.editTextPin2;
            TextInputEditText editTextPin2 = root.findViewById(id);
            if (editTextPin2 == null) {
                break missingId;
            }

            // linearLayoutPin must exist for inflate to succeed; it goes into the constructor's
            // layoutCommonFilters slot.
            id = R.id.linearLayoutPin;
            LinearLayout linearLayoutPin = root.findViewById(id);
            if (linearLayoutPin == null) {
                break missingId;
            }

            id = R.id.textInputLayout1;
            TextInputLayout textInputLayout1 = root.findViewById(id);
            if (textInputLayout1 == null) {
                break missingId;
            }

            id = R.id.textInputLayout2;
            TextInputLayout textInputLayout2 = root.findViewById(id);
            if (textInputLayout2 == null) {
                break missingId;
            }

            id = R.id.textViewPin;
            TextView textViewPin = root.findViewById(id);
            if (textViewPin == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout at the top of the layout. Argument order here
            // matches the constructor's, which is what gives each field its same-named view.
            return new SearchFormBinding((ConstraintLayout) root, buttonPin, buttonPinClose,
                    editTextPin, editTextPin2, linearLayoutPin, textInputLayout1, textInputLayout2,
                    textViewPin);
        }
        // Only a break reaches here; the resource name shows which of the eight views is absent.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
