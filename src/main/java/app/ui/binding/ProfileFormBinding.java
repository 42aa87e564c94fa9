/*
 * Holds the views of a scrollable profile form as public final fields: five TextInputEditText
 * inputs with five TextInputLayout wrappers, a CheckBox, two MaterialButtons, a ShapeableImageView
 * and a TextView. The constructor maps descriptive parameter names onto short numbered fields, so
 * the mapping in the constructor is the only guide to which field is which. Callers reach the root
 * through scroll.
 */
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

public final class ProfileFormBinding {
    /**
     * Holds the ScrollView passed as rootView.
     */
    public final ScrollView scroll;

    public final MaterialButton button;

    public final CheckBox checkBox;

    /**
     * input1 to input3 take editTextEmailProfile, editTextNewPassword and editTextOldPassword;
     * input4 and input5 take profileInputCity and profileInputPhoneNumber.
     */
    public final TextInputEditText input1;

    public final TextInputEditText input2;

    public final TextInputEditText input3;

    public final ShapeableImageView avatar;

    public final TextInputEditText input4;

    public final TextInputEditText input5;

    public final MaterialButton button2;

    /**
     * Layout numbering does not follow input numbering: layout1 is city, layout2 email, layout3
     * new password, layout4 old password and layout5 phone. So the wrapper of input1 (email) is
     * layout2, and input4 (city) pairs with layout1.
     */
    public final TextInputLayout layout1;

    public final TextInputLayout layout2;

    public final TextInputLayout layout3;

    public final TextInputLayout layout4;

    public final TextInputLayout layout5;

    public final TextView text;

    /**
     * Five TextInputEditText and five TextInputLayout parameters share types, so a swapped
     * argument compiles and lands in the wrong numbered field. button gets buttonProfileDelete,
     * button2 gets profileSaveBtn, and text gets textViewRole.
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
        this.scroll = rootView;
        this.button = buttonProfileDelete;
        this.checkBox = chbProfileMessage;
        this.input1 = editTextEmailProfile;
        this.input2 = editTextNewPassword;
        this.input3 = editTextOldPassword;
        this.avatar = imageViewProfileAvatar;
        this.input4 = profileInputCity;
        this.input5 = profileInputPhoneNumber;
        this.button2 = profileSaveBtn;
        this.layout1 = profileTextInputCity;
        this.layout2 = profileTextInputEmail;
        this.layout3 = profileTextInputNewPass;
        this.layout4 = profileTextInputOldPass;
        this.layout5 = profileTextInputPhoneNumber;
        this.text = textViewRole;
    }
}
