package app.model;

import android.text.TextUtils;

/**
 * The signed-in user as stored after login (EncryptedPrefs "global", key "user").
 */
public class User {
    public int id;

    public String nick;

    public String firstName;

    public String lastName;

    public String title;

    public String company;

    public String bio;

    public String photo;

    public String contactEmail;

    public String contactPhone;

    public String socialFacebook;

    public String socialLinkedin;

    public String socialTwitter;

    public String socialYouTube;

    public String socialInstagram;

    public String socialXing;

    public String socialEndomondo;

    public String customType2;

    public boolean administratedByMM;

    /** Set when the user must change the password. */
    public boolean changePassword;

    /** First and last name, or the nick when no first name is set. */
    public String getFullName() {
        if (TextUtils.isEmpty(firstName)) return nick;
        return TextUtils.isEmpty(lastName) ? firstName : firstName + " " + lastName;
    }
}
