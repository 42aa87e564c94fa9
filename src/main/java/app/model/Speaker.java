package app.model;

import java.io.Serializable;

/**
 * A speaker (table Speaker). name is built from prefix, first and last name when any of them is
 * set.
 */
public class Speaker implements Serializable {
    public int id;

    public int position;

    public String name;

    public String prefix;

    public String firstName;

    public String lastName;

    public String title;

    public String descriptionText;

    public String photo;

    /** 1 when the speaker is shown in the speaker list. */
    public int inList;

    public String socialFacebook;

    public String socialGoogle;

    public String socialTwitter;

    public String socialLinkedIn;

    public String socialEmail;

    public String socialYouTube;

    public String socialInstagram;

    public String socialLink;

    public String phoneNumber;

    /** Participant id of the speaker's user account, 0 when none. */
    public int userId;

    public String status;

    /** Set on the header rows that head each category in the speaker list. */
    public boolean isCategoryHeader;

    public String categoryName;

    public int backgroundColor;

    public int textColor;
}
