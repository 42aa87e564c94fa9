package app.ui.binding;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of a two-field search form: a clear button, a search button and two text inputs.
 */
public final class EditSearchBinding {
    public final RelativeLayout rootView;
    public final ImageButton clearButton;
    public final MaterialButton searchButton;
    public final EditText firstEditText;
    public final EditText secondEditText;

    /**
     * Of the nine views passed, only the first five are kept. editName becomes firstEditText and
     * editPerson becomes secondEditText.
     */
    public EditSearchBinding(RelativeLayout rootView, ImageButton clearButton, MaterialButton searchButton, EditText editName, EditText editPerson, LinearLayout nameBar, LinearLayout personBar, TextView nameLabel, TextView personLabel) {
        this.rootView = rootView;
        this.clearButton = clearButton;
        this.searchButton = searchButton;
        this.firstEditText = editName;
        this.secondEditText = editPerson;
    }
}
