package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;

import pl.mkonferencja.mowievents.R;

/**
 * Holds the profile screen views under a ScrollView root: the avatar, the personal and social
 * inputs (the latter in their own section) and the save, hotel, password, hide-profile and
 * logout buttons.
 */
public final class ActivityUserBinding {
    public final ScrollView rootView;

    public final ShapeableImageView avatarImage;

    public final MaterialButton buttonChangePassword;

    public final MaterialButton buttonHideProfile;

    public final MaterialButton buttonHotel;

    public final MaterialButton buttonLogout;

    public final MaterialButton buttonSave;

    public final TextInputEditText editTextBio;

    public final TextInputEditText editTextCompany;

    public final TextInputEditText editTextEmail;

    public final TextInputEditText editTextEndomondo;

    public final TextInputEditText editTextFacebook;

    public final TextInputEditText editTextFirstName;

    public final TextInputEditText editTextInstagram;

    public final TextInputEditText editTextLastName;

    public final TextInputEditText editTextLinkedin;

    public final TextInputEditText editTextLogin;

    public final TextInputEditText editTextPhone;

    public final TextInputEditText editTextTitle;

    public final TextInputEditText editTextTwitter;

    public final TextInputEditText editTextXing;

    public final TextInputEditText editTextYouTube;

    public final LinearLayout layoutSocial;

    public ActivityUserBinding(@NonNull final ScrollView rootView,
            @NonNull final ShapeableImageView avatarImage,
            @NonNull final MaterialButton buttonChangePassword,
            @NonNull final MaterialButton buttonHideProfile,
            @NonNull final MaterialButton buttonHotel,
            @NonNull final MaterialButton buttonLogout,
            @NonNull final MaterialButton buttonSave,
            @NonNull final TextInputEditText editTextBio,
            @NonNull final TextInputEditText editTextCompany,
            @NonNull final TextInputEditText editTextEmail,
            @NonNull final TextInputEditText editTextEndomondo,
            @NonNull final TextInputEditText editTextFacebook,
            @NonNull final TextInputEditText editTextFirstName,
            @NonNull final TextInputEditText editTextInstagram,
            @NonNull final TextInputEditText editTextLastName,
            @NonNull final TextInputEditText editTextLinkedin,
            @NonNull final TextInputEditText editTextLogin,
            @NonNull final TextInputEditText editTextPhone,
            @NonNull final TextInputEditText editTextTitle,
            @NonNull final TextInputEditText editTextTwitter,
            @NonNull final TextInputEditText editTextXing,
            @NonNull final TextInputEditText editTextYouTube,
            @NonNull final LinearLayout layoutSocial) {
        this.rootView = rootView;
        this.avatarImage = avatarImage;
        this.buttonChangePassword = buttonChangePassword;
        this.buttonHideProfile = buttonHideProfile;
        this.buttonHotel = buttonHotel;
        this.buttonLogout = buttonLogout;
        this.buttonSave = buttonSave;
        this.editTextBio = editTextBio;
        this.editTextCompany = editTextCompany;
        this.editTextEmail = editTextEmail;
        this.editTextEndomondo = editTextEndomondo;
        this.editTextFacebook = editTextFacebook;
        this.editTextFirstName = editTextFirstName;
        this.editTextInstagram = editTextInstagram;
        this.editTextLastName = editTextLastName;
        this.editTextLinkedin = editTextLinkedin;
        this.editTextLogin = editTextLogin;
        this.editTextPhone = editTextPhone;
        this.editTextTitle = editTextTitle;
        this.editTextTwitter = editTextTwitter;
        this.editTextXing = editTextXing;
        this.editTextYouTube = editTextYouTube;
        this.layoutSocial = layoutSocial;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates activity_user with no parent and looks up its views. The first missing one throws
     * NullPointerException naming its resource ID.
     */
    @NonNull
    public static ActivityUserBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_user, null, false);
        int id;
        missingId: {
            id = R.id.avatarImage;
            ShapeableImageView avatarImage = root.findViewById(id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.buttonChangePassword;
            MaterialButton buttonChangePassword = root.findViewById(id);
            if (buttonChangePassword == null) {
                break missingId;
            }

            id = R.id.buttonHideProfile;
            MaterialButton buttonHideProfile = root.findViewById(id);
            if (buttonHideProfile == null) {
                break missingId;
            }

            id = R.id.buttonHotel;
            MaterialButton buttonHotel = root.findViewById(id);
            if (buttonHotel == null) {
                break missingId;
            }

            id = R.id.buttonLogout;
            MaterialButton buttonLogout = root.findViewById(id);
            if (buttonLogout == null) {
                break missingId;
            }

            id = R.id.buttonSave;
            MaterialButton buttonSave = root.findViewById(id);
            if (buttonSave == null) {
                break missingId;
            }

            id = R.id.editTextBio;
            TextInputEditText editTextBio = root.findViewById(id);
            if (editTextBio == null) {
                break missingId;
            }

            id = R.id.editTextCompany;
            TextInputEditText editTextCompany = root.findViewById(id);
            if (editTextCompany == null) {
                break missingId;
            }

            id = R.id.editTextEmail;
            TextInputEditText editTextEmail = root.findViewById(id);
            if (editTextEmail == null) {
                break missingId;
            }

            id = R.id.editTextEndomondo;
            TextInputEditText editTextEndomondo = root.findViewById(id);
            if (editTextEndomondo == null) {
                break missingId;
            }

            id = R.id.editTextFacebook;
            TextInputEditText editTextFacebook = root.findViewById(id);
            if (editTextFacebook == null) {
                break missingId;
            }

            id = R.id.editTextFirstName;
            TextInputEditText editTextFirstName = root.findViewById(id);
            if (editTextFirstName == null) {
                break missingId;
            }

            id = R.id.editTextInstagram;
            TextInputEditText editTextInstagram = root.findViewById(id);
            if (editTextInstagram == null) {
                break missingId;
            }

            id = R.id.editTextLastName;
            TextInputEditText editTextLastName = root.findViewById(id);
            if (editTextLastName == null) {
                break missingId;
            }

            id = R.id.editTextLinkedin;
            TextInputEditText editTextLinkedin = root.findViewById(id);
            if (editTextLinkedin == null) {
                break missingId;
            }

            id = R.id.editTextLogin;
            TextInputEditText editTextLogin = root.findViewById(id);
            if (editTextLogin == null) {
                break missingId;
            }

            id = R.id.editTextPhone;
            TextInputEditText editTextPhone = root.findViewById(id);
            if (editTextPhone == null) {
                break missingId;
            }

            id = R.id.editTextTitle;
            TextInputEditText editTextTitle = root.findViewById(id);
            if (editTextTitle == null) {
                break missingId;
            }

            id = R.id.editTextTwitter;
            TextInputEditText editTextTwitter = root.findViewById(id);
            if (editTextTwitter == null) {
                break missingId;
            }

            id = R.id.editTextXing;
            TextInputEditText editTextXing = root.findViewById(id);
            if (editTextXing == null) {
                break missingId;
            }

            id = R.id.editTextYouTube;
            TextInputEditText editTextYouTube = root.findViewById(id);
            if (editTextYouTube == null) {
                break missingId;
            }

            id = R.id.layoutSocial;
            LinearLayout layoutSocial = root.findViewById(id);
            if (layoutSocial == null) {
                break missingId;
            }

            return new ActivityUserBinding((ScrollView) root, avatarImage, buttonChangePassword, buttonHideProfile, buttonHotel, buttonLogout, buttonSave, editTextBio, editTextCompany, editTextEmail, editTextEndomondo, editTextFacebook, editTextFirstName, editTextInstagram, editTextLastName, editTextLinkedin, editTextLogin, editTextPhone, editTextTitle, editTextTwitter, editTextXing, editTextYouTube, layoutSocial);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
