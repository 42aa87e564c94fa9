package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.mkonferencja.mowievents.R;

/**
 * Holds the login screen views under a ScrollView root: email, password and access code inputs
 * with their layouts, the terms checkbox with its regulations link, and the sign-in, sign-up,
 * resend-email and forgotten-password buttons.
 */
public final class ActivityLoginBinding {
    public final ScrollView rootView;

    public final MaterialButton buttonPassword;

    public final MaterialButton buttonRegCheckBox;

    public final MaterialButton buttonResendEmail;

    public final MaterialButton buttonSignIn;

    public final MaterialButton buttonSignUp;

    public final CheckBox checkBoxConfirm;

    public final TextInputEditText editTextAccessCode;

    public final TextInputEditText editTextPassword;

    public final TextInputEditText emailEditText;

    public final TextInputLayout textInputLayoutAccessCode;

    public final TextInputLayout textInputLayoutEmail;

    public final TextInputLayout textInputLayoutPassword;

    /**
     * The five buttons, the three inputs and the three input layouts each share a type, so only
     * their position tells them apart. Keep the order matching the layout IDs.
     */
    public ActivityLoginBinding(@NonNull final ScrollView rootView,
            @NonNull final MaterialButton buttonPassword,
            @NonNull final MaterialButton buttonRegCheckBox,
            @NonNull final MaterialButton buttonResendEmail,
            @NonNull final MaterialButton buttonSignIn,
            @NonNull final MaterialButton buttonSignUp,
            @NonNull final CheckBox checkBoxConfirm,
            @NonNull final TextInputEditText editTextAccessCode,
            @NonNull final TextInputEditText editTextPassword,
            @NonNull final TextInputEditText emailEditText,
            @NonNull final TextInputLayout textInputLayoutAccessCode,
            @NonNull final TextInputLayout textInputLayoutEmail,
            @NonNull final TextInputLayout textInputLayoutPassword) {
        this.rootView = rootView;
        this.buttonPassword = buttonPassword;
        this.buttonRegCheckBox = buttonRegCheckBox;
        this.buttonResendEmail = buttonResendEmail;
        this.buttonSignIn = buttonSignIn;
        this.buttonSignUp = buttonSignUp;
        this.checkBoxConfirm = checkBoxConfirm;
        this.editTextAccessCode = editTextAccessCode;
        this.editTextPassword = editTextPassword;
        this.emailEditText = emailEditText;
        this.textInputLayoutAccessCode = textInputLayoutAccessCode;
        this.textInputLayoutEmail = textInputLayoutEmail;
        this.textInputLayoutPassword = textInputLayoutPassword;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates activity_login with no parent and looks up its views. The first missing one throws
     * NullPointerException naming its resource ID.
     */
    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_login, null, false);
        int id;
        // id always holds the ID being checked, so a break reports the first missing view.
        missingId: {
            id = R.id.buttonPassword;
            MaterialButton buttonPassword = root.findViewById(id);
            if (buttonPassword == null) {
                break missingId;
            }

            id = R.id.buttonRegCheckBox;
            MaterialButton buttonRegCheckBox = root.findViewById(id);
            if (buttonRegCheckBox == null) {
                break missingId;
            }

            id = R.id.buttonResendEmail;
            MaterialButton buttonResendEmail = root.findViewById(id);
            if (buttonResendEmail == null) {
                break missingId;
            }

            id = R.id.buttonSignIn;
            MaterialButton buttonSignIn = root.findViewById(id);
            if (buttonSignIn == null) {
                break missingId;
            }

            id = R.id.buttonSignUp;
            MaterialButton buttonSignUp = root.findViewById(id);
            if (buttonSignUp == null) {
                break missingId;
            }

            id = R.id.checkBoxConfirm;
            CheckBox checkBoxConfirm = root.findViewById(id);
            if (checkBoxConfirm == null) {
                break missingId;
            }

            id = R.id.editTextAccessCode;
            TextInputEditText editTextAccessCode = root.findViewById(id);
            if (editTextAccessCode == null) {
                break missingId;
            }

            id = R.id.editTextPassword;
            TextInputEditText editTextPassword = root.findViewById(id);
            if (editTextPassword == null) {
                break missingId;
            }

            id = R.id.emailEditText;
            TextInputEditText emailEditText = root.findViewById(id);
            if (emailEditText == null) {
                break missingId;
            }

            id = R.id.textInputLayoutAccessCode;
            TextInputLayout textInputLayoutAccessCode = root.findViewById(id);
            if (textInputLayoutAccessCode == null) {
                break missingId;
            }

            id = R.id.textInputLayoutEmail;
            TextInputLayout textInputLayoutEmail = root.findViewById(id);
            if (textInputLayoutEmail == null) {
                break missingId;
            }

            id = R.id.textInputLayoutPassword;
            TextInputLayout textInputLayoutPassword = root.findViewById(id);
            if (textInputLayoutPassword == null) {
                break missingId;
            }

            return new ActivityLoginBinding((ScrollView) root, buttonPassword, buttonRegCheckBox,
                    buttonResendEmail, buttonSignIn, buttonSignUp, checkBoxConfirm,
                    editTextAccessCode, editTextPassword, emailEditText, textInputLayoutAccessCode,
                    textInputLayoutEmail, textInputLayoutPassword);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
