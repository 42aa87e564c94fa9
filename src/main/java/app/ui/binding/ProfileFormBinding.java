package app.ui.binding;

import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds the profile screen views under a ScrollView root: avatar, role label, email, city and
 * phone inputs, the old and new password fields, a message checkbox, and save and delete buttons.
 */
public final class ProfileFormBinding {
    public final ScrollView rootView;

    public final MaterialButton buttonProfileDelete;

    public final CheckBox chbProfileMessage;

    public final TextInputEditText editTextEmailProfile;

    public final TextInputEditText editTextNewPassword;

    public final TextInputEditText editTextOldPassword;

    public final ShapeableImageView imageViewProfileAvatar;

    public final TextInputEditText profileInputCity;

    public final TextInputEditText profileInputPhoneNumber;

    public final MaterialButton profileSaveBtn;

    public final TextInputLayout profileTextInputCity;

    public final TextInputLayout profileTextInputEmail;

    public final TextInputLayout profileTextInputNewPass;

    public final TextInputLayout profileTextInputOldPass;

    public final TextInputLayout profileTextInputPhoneNumber;

    public final TextView textViewRole;

    /**
     * editTextNewPassword comes just before editTextOldPassword, and profileTextInputNewPass just
     * before profileTextInputOldPass. Each pair shares a type, so swapping them compiles silently.
     * Input and layout names differ in form: editTextEmailProfile pairs with
     * profileTextInputEmail. frameLayout4, layoutWithPassword and textUserName must be supplied as
     * well.
     */
    public ProfileFormBinding(@NonNull final ScrollView rootView,
            @NonNull final MaterialButton buttonProfileDelete,
            @NonNull final CheckBox chbProfileMessage,
            @NonNull final TextInputEditText editTextEmailProfile,
            @NonNull final TextInputEditText editTextNewPassword,
            @NonNull final TextInputEditText editTextOldPassword,
            @NonNull final FrameLayout frameLayout4,
            @NonNull final ShapeableImageView imageViewProfileAvatar,
            @NonNull final LinearLayout layoutWithPassword,
            @NonNull final TextInputEditText profileInputCity,
            @NonNull final TextInputEditText profileInputPhoneNumber,
            @NonNull final MaterialButton profileSaveBtn,
            @NonNull final TextInputLayout profileTextInputCity,
            @NonNull final TextInputLayout profileTextInputEmail,
            @NonNull final TextInputLayout profileTextInputNewPass,
            @NonNull final TextInputLayout profileTextInputOldPass,
            @NonNull final TextInputLayout profileTextInputPhoneNumber,
            @NonNull final TextView textUserName, @NonNull final TextView textViewRole) {
        this.rootView = rootView;
        this.buttonProfileDelete = buttonProfileDelete;
        this.chbProfileMessage = chbProfileMessage;
        this.editTextEmailProfile = editTextEmailProfile;
        this.editTextNewPassword = editTextNewPassword;
        this.editTextOldPassword = editTextOldPassword;
        this.imageViewProfileAvatar = imageViewProfileAvatar;
        this.profileInputCity = profileInputCity;
        this.profileInputPhoneNumber = profileInputPhoneNumber;
        this.profileSaveBtn = profileSaveBtn;
        this.profileTextInputCity = profileTextInputCity;
        this.profileTextInputEmail = profileTextInputEmail;
        this.profileTextInputNewPass = profileTextInputNewPass;
        this.profileTextInputOldPass = profileTextInputOldPass;
        this.profileTextInputPhoneNumber = profileTextInputPhoneNumber;
        this.textViewRole = textViewRole;
    }
}
