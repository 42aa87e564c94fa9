package app.ui.binding;

import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds the registration form views: username, email, password, phone, province and zip inputs
 * with their layouts, a rules checkbox, and send and log-in buttons. Fields are final.
 */
public final class RegistrationFormBinding {
    public final ConstraintLayout rootView;

    public final MaterialButton buttonSend;

    public final MaterialButton buttonLogIn;

    public final CheckBox checkBoxRules;

    public final TextInputEditText editTextEmail;

    public final TextInputEditText editTextPassword;

    public final TextInputEditText editTextUsername;

    public final TextInputEditText inputPhoneNumber;

    public final TextInputEditText inputProvince;

    public final TextInputEditText inputZipCode;

    public final TextInputLayout inputLayoutEmail;

    public final TextInputLayout inputLayoutPass;

    public final TextInputLayout inputLayoutUsername;

    public final TextInputLayout inputLayoutPhoneNumber;

    /**
     * The six TextInputEditText and four TextInputLayout arguments share types, so a swapped pair
     * still compiles. Keep the order in step with the layout IDs. rootView and bottomLine are both
     * ConstraintLayout. inputProvince and inputZipCode come with no layout.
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
        this.buttonSend = buttonSend;
        this.buttonLogIn = buttonLogIn;
        this.checkBoxRules = checkBoxRules;
        this.editTextEmail = editTextEmail;
        this.editTextPassword = editTextPassword;
        this.editTextUsername = editTextUsername;
        this.inputPhoneNumber = inputPhoneNumber;
        this.inputProvince = inputProvince;
        this.inputZipCode = inputZipCode;
        this.inputLayoutEmail = inputLayoutEmail;
        this.inputLayoutPass = inputLayoutPass;
        this.inputLayoutUsername = inputLayoutUsername;
        this.inputLayoutPhoneNumber = inputLayoutPhoneNumber;
    }
}
