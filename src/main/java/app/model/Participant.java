package app.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A conference participant (table Participant). tags holds the tag names, such as "#a, #b".
 */
public class Participant implements Serializable {
    public int id;

    public String nick;

    public String firstName;

    public String lastName;

    public String title;

    public String company;

    public String bio;

    public String photo;

    public String socialFacebook;

    public String socialGoogle;

    public String socialTwitter;

    public String socialLinkedIn;

    public String socialEmail;

    public String socialYoutube;

    public String socialInstagram;

    public String socialXing;

    public String socialEndomondo;

    public String socialLink;

    public String phoneNumber;

    public String vatId;

    public String tags;

    public int points;

    public int checkedIn;

    /** 1 when the profile is public; private profiles are not stored. */
    public int isPublic;

    public String status;

    /** Job title and company, as shown under the name. */
    public String getSubtitle() {
        if (TextUtils.isEmpty(title)) return company;
        if (TextUtils.isEmpty(company)) return title;
        return title + ", " + company;
    }
}
