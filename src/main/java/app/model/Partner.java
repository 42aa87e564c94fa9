package app.model;

/**
 * A partner or exhibitor (table Partner). materials and photos hold JSON array text.
 */
public class Partner implements java.io.Serializable {
    public int id;

    public String name;

    public String description;

    public String shortDescription;

    public int partnerTypeId;

    public int parentPartnerId;

    public int exhibitorId;

    public String photo;

    public int position;

    public String link;

    public String socialFacebook;

    public String socialTwitter;

    public String socialGoogle;

    public String socialLinkedIn;

    public String socialEmail;

    public String socialPhone;

    public String socialYouTube;

    public String socialInstagram;

    public String voivodeship;

    public String booth;

    /** Participant id of the partner's representative, 0 when none. */
    public int user;

    /** JSON array text of the related participant ids. */
    public String relatedUsers;

    public String materials;

    public String photos;

    public String status;

    /** Name of the partner type, read together with the partner for display. */
    public String partnerTypeName;
}
