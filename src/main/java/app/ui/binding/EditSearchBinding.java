/*
 * Gives typed access to the views of the fragment_feedback layout: a clear button, a search button
 * and two text fields under a RelativeLayout root. bind checks eight IDs in order, including two
 * bars and two labels, and throws on the first one missing, so none of them is optional. It has no
 * getRoot; callers read rootView directly.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

import pl.mkonferencja.mowievents.R;

public final class EditSearchBinding {
    public final RelativeLayout rootView;
    public final ImageButton clearButton;
    public final MaterialButton searchButton;
    public final EditText firstEditText;
    public final EditText secondEditText;

    /**
     * editName is stored as firstEditText and editPerson as secondEditText.
     */
    public EditSearchBinding(RelativeLayout rootView, ImageButton clearButton, MaterialButton searchButton, EditText editName, EditText editPerson, LinearLayout nameBar, LinearLayout personBar, TextView nameLabel, TextView personLabel) {
        this.rootView = rootView;
        this.clearButton = clearButton;
        this.searchButton = searchButton;
        this.firstEditText = editName;
        this.secondEditText = editPerson;
    }

    /**
     * Looks up the views of an inflated fragment_feedback in order. The first missing one throws
     * NullPointerException naming its resource ID.
     */
    @NonNull
    public static EditSearchBinding bind(@NonNull View rootView) {
        // id tracks the ID being looked up so the failure path can report it.
        int id;
        // A null result breaks out of this labeled block; finding all eight views returns from
        // inside it instead.
        missingId: {
            id = R.id.clearButton;
            ImageButton clearButton = rootView.findViewById(id);
            if (clearButton == null) {
                break missingId;
            }

            id = R.id.searchButton;
            MaterialButton searchButton = rootView.findViewById(id);
            if (searchButton == null) {
                break missingId;
            }

            id = R.id.firstEditText;
            EditText firstEditText = rootView.findViewById(id);
            if (firstEditText == null) {
                break missingId;
            }

            id = R.id.secondEditText;
            EditText secondEditText = rootView.findViewById(id);
            if (secondEditText == null) {
                break missingId;
            }

            id = R.id.nameBar;
            LinearLayout nameBar = rootView.findViewById(id);
            if (nameBar == null) {
                break missingId;
            }

            id = R.id.personBar;
            LinearLayout personBar = rootView.findViewById(id);
            if (personBar == null) {
                break missingId;
            }

            id = R.id.nameLabel;
            TextView nameLabel = rootView.findViewById(id);
            if (nameLabel == null) {
                break missingId;
            }

            id = R.id.personLabel;
            TextView personLabel = rootView.findViewById(id);
            if (personLabel == null) {
                break missingId;
            }

            // The cast needs the root of fragment_feedback to be a RelativeLayout, or
            // ClassCastException is thrown.
            return new EditSearchBinding((RelativeLayout) rootView, clearButton, searchButton,
                    firstEditText, secondEditText, nameBar, personBar, nameLabel, personLabel);
        }
        // Example: if the two buttons and both text fields are found but nameBar is missing, id is
        // R.id.nameBar and the exception names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
