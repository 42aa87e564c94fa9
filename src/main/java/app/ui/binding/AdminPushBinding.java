package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import pl.mkonferencja.mowievents.R;

/**
 * Views of activity_admin_push: title and message, the date and time of a scheduled send, the
 * groups and tags fields in their cards, and the send button.
 */
public final class AdminPushBinding {
    public final RelativeLayout rootLayout;
    public final TextInputEditText titleInput;
    public final TextInputEditText noteInput;
    /** Date of a scheduled send. */
    public final EditText editText1;
    /** Names of the chosen groups. */
    public final EditText editText2;
    /** Time of a scheduled send. */
    public final EditText editText3;
    /** Names of the chosen tags. */
    public final EditText tagsField;
    public final MaterialCardView cardViewGroups;
    public final MaterialCardView cardViewTags;
    public final MaterialButton sendButton;

    public AdminPushBinding(RelativeLayout rootLayout, TextInputEditText titleInput, TextInputEditText noteInput,
            EditText editText1, EditText editText2, EditText editText3, EditText tagsField,
            MaterialCardView cardViewGroups, MaterialCardView cardViewTags, MaterialButton sendButton) {
        this.rootLayout = rootLayout;
        this.titleInput = titleInput;
        this.noteInput = noteInput;
        this.editText1 = editText1;
        this.editText2 = editText2;
        this.editText3 = editText3;
        this.tagsField = tagsField;
        this.cardViewGroups = cardViewGroups;
        this.cardViewTags = cardViewTags;
        this.sendButton = sendButton;
    }

    /**
     * Looks up the views of an inflated activity_admin_push in order. The first missing one throws
     * NullPointerException naming its resource ID.
     */
    @NonNull
    public static AdminPushBinding bind(@NonNull View rootView) {
        int[] ids = {R.id.titleInput, R.id.noteInput, R.id.editTextDate, R.id.editTextGroups, R.id.editTextTime,
                R.id.tagsField, R.id.cardViewGroups, R.id.cardViewTags, R.id.sendButton};
        for (int id : ids) {
            if (rootView.findViewById(id) == null) {
                throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
            }
        }
        return new AdminPushBinding((RelativeLayout) rootView,
                rootView.findViewById(R.id.titleInput), rootView.findViewById(R.id.noteInput),
                rootView.findViewById(R.id.editTextDate), rootView.findViewById(R.id.editTextGroups),
                rootView.findViewById(R.id.editTextTime), rootView.findViewById(R.id.tagsField),
                rootView.findViewById(R.id.cardViewGroups), rootView.findViewById(R.id.cardViewTags),
                rootView.findViewById(R.id.sendButton));
    }
}
