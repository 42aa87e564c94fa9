/*
 * Inflates a ConstraintLayout-rooted form with six TextInputEditText inputs, four TextInputLayout
 * wrappers, two MaterialButtons, a CheckBox and an inner ConstraintLayout, and keeps all but the
 * inner layout in public final fields. inflate is the entry point: it inflates with no parent,
 * checks all fourteen IDs in a fixed order and only then calls the constructor. The constructor's
 * parameter names differ from its fields, but inflate passes views in parameter order, so each
 * field ends up with the view whose ID matches the field's name. getRoot returns the inflated
 * root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.mkonferencja.mowievents.R;

public final class RegistrationFormBinding {
    public final ConstraintLayout rootView;

    /**
     * Receives the argument passed as buttonSend; inflate supplies the view whose ID is
     * buttonCopy.
     */
    public final MaterialButton buttonCopy;

    /**
     * Receives the argument passed as buttonLogIn; inflate supplies the view with ID buttonSave.
     */
    public final MaterialButton buttonSave;

    /**
     * Receives checkBoxRules; from inflate it is the view with ID checkBoxUpdate.
     */
    public final CheckBox checkBoxUpdate;

    /**
     * The six edit fields take, in order, the arguments named editTextEmail, editTextPassword,
     * editTextUsername, inputPhoneNumber, inputProvince and inputZipCode. Go by the field name,
     * not the parameter name: inflate fills each from the ID of the same name as the field.
     */
    public final TextInputEditText editTextUserCompany;

    public final TextInputEditText editTextUserEmail;

    public final TextInputEditText editTextUserName;

    public final TextInputEditText editTextUserPhoneNumber;

    public final TextInputEditText editTextUserSurname;

    public final TextInputEditText editTextUserTitle;

    public final TextInputLayout textInputLayoutEmail;

    /**
     * Receives the argument named inputLayoutPass; inflate supplies the view with ID
     * textInputLayoutFirstName.
     */
    public final TextInputLayout textInputLayoutFirstName;

    /**
     * Receives the argument named inputLayoutUsername; inflate supplies the view with ID
     * textInputLayoutLastName.
     */
    public final TextInputLayout textInputLayoutLastName;

    public final TextInputLayout textInputLayoutPhone;

    /**
     * Assigns by position after skipping bottomLine. Six TextInputEditText and four
     * TextInputLayout parameters share types, so any reorder in a call still compiles and puts
     * views in the wrong fields. Keep inflate's argument list in step with this one.
     */
    public RegistrationFormBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final ConstraintLayout bottomLine, @NonNull final MaterialButton buttonSend,
            @NonNull final MaterialButton buttonLogIn, @NonNull final CheckBox checkBoxRules,
            @NonNull final TextInputEditText editTextEmail,
            @NonNull final TextInputEditText editTextPassword,
            @NonNull final TextInputEditText editTextUsername,
            @NonNull final TextInputEditText inputPhoneNumber,
            @NonNull final TextInputEditText inputProvince,
            @NonNull final TextInputEditText inputZipCode,
            @NonNull final TextInputLayout inputLayoutEmail,
            @NonNull final TextInputLayout inputLayoutPass,
            @NonNull final TextInputLayout inputLayoutUsername,
            @NonNull final TextInputLayout inputLayoutPhoneNumber) {
        this.rootView = rootView;
        this.buttonCopy = buttonSend;
        this.buttonSave = buttonLogIn;
        this.checkBoxUpdate = checkBoxRules;
        this.editTextUserCompany = editTextEmail;
        this.editTextUserEmail = editTextPassword;
        this.editTextUserName = editTextUsername;
        this.editTextUserPhoneNumber = inputPhoneNumber;
        this.editTextUserSurname = inputProvince;
        this.editTextUserTitle = inputZipCode;
        this.textInputLayoutEmail = inputLayoutEmail;
        this.textInputLayoutFirstName = inputLayoutPass;
        this.textInputLayoutLastName = inputLayoutUsername;
        this.textInputLayoutPhone = inputLayoutPhoneNumber;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates activity_business_card with no parent and looks up its views. The first missing one
     * throws NullPointerException naming its resource ID.
     */
    @NonNull
    public static RegistrationFormBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent no LayoutParams are generated for the root, so its layout_width and
        // layout_height attributes are not applied until it is added to a parent with params of
        // its own.
        View root = inflater.inflate(R.layout.activity_business_card, null, false);
        // Set before each lookup, so a break leaves it on the first absent ID. If checkBoxUpdate
        // is missing, for example, the message names it and none of the edit fields or layouts
        // after it are searched.
        int id;
        missingId: {
            id = R.id.bottomLine;
            // The generic findViewById casts on assignment, so a view of another type under this
            // ID throws ClassCastException, not the missing-view message.
            ConstraintLayout bottomLine = root.findViewById(id);
            if (bottomLine == null) {
                break missingId;
            }

            id = R.id.buttonCopy;
            MaterialButton buttonCopy = root.findViewById(id);
            if (buttonCopy == null) {
                break missingId;
            }

            id = R.id.buttonSave;
            MaterialButton buttonSave = root.findViewById(id);
            if (buttonSave == null) {
                break missingId;
            }

            id = R.id.checkBoxUpdate;
            CheckBox checkBoxUpdate = root.findViewById(id);
            if (checkBoxUpdate == null) {
                break missingId;
            }

            id = R.id.editTextUserCompany;
            TextInputEditText editTextUserCompany = root.findViewById(id);
            if (editTextUserCompany == null) {
                break missingId;
            }

            id = R.id.editTextUserEmail;
            TextInputEditText editTextUserEmail = root.findViewById(id);
            if (editTextUserEmail == null) {
                break missingId;
            }

            id = R.id.editTextUserName;
            TextInputEditText editTextUserName = root.findViewById(id);
            if (editTextUserName == null) {
                break missingId;
            }

            id = R.id.editTextUserPhoneNumber;
            TextInputEditText editTextUserPhoneNumber = root.findViewById(id);
            if (editTextUserPhoneNumber == null) {
                break missingId;
            }

            id = R.id.editTextUserSurname;
            TextInputEditText editTextUserSurname = root.findViewById(id);
            if (editTextUserSurname == null) {
                break missingId;
            }

            id = R.id.editTextUserTitle;
            TextInputEditText editTextUserTitle = root.findViewById(id);
            if (editTextUserTitle == null) {
                break missingId;
            }

            id = R.id.textInputLayoutEmail;
            TextInputLayout textInputLayoutEmail = root.findViewById(id);
            if (textInputLayoutEmail == null) {
                break missingId;
            }

            id = R.id.textInputLayoutFirstName;
            TextInputLayout textInputLayoutFirstName = root.findViewById(id);
            if (textInputLayoutFirstName == null) {
                break missingId;
            }

            id = R.id.textInputLayoutLastName;
            TextInputLayout textInputLayoutLastName = root.findViewById(id);
            if (textInputLayoutLastName == null) {
                break missingId;
            }

            id = R.id.textInputLayoutPhone;
            TextInputLayout textInputLayoutPhone = root.findViewById(id);
            if (textInputLayoutPhone == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout at the top of the layout. The argument order
            // here matches the parameter order, which is what gives each field its same-named
            // view.
            return new RegistrationFormBinding((ConstraintLayout) root, bottomLine, buttonCopy,
                    buttonSave, checkBoxUpdate, editTextUserCompany, editTextUserEmail,
                    editTextUserName, editTextUserPhoneNumber, editTextUserSurname,
                    editTextUserTitle, textInputLayoutEmail, textInputLayoutFirstName,
                    textInputLayoutLastName, textInputLayoutPhone);
        }
        // Only a break reaches this line; the resource name, unlike the int ID, shows which of the
        // fourteen views is absent.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
