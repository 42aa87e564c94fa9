/*
 * A plain holder with public fields and no logic: the card owner's name, title, company, bio,
 * photo and contact fields, participantId linking the card to its sender, and a status text.
 */
package app.model;

/**
 * A business card received from another participant (table BusinessCard).
 */
public class BusinessCard {
    public int id;

    public int participantId;

    public String firstName;

    public String lastName;

    public String title;

    public String company;

    public String bio;

    public String photo;

    public String contactEmail;

    public String contactPhone;

    public String socialFacebook;

    public String socialGoogle;

    public String socialTwitter;

    public String socialLinkedin;

    public String socialYouTube;

    public String socialInstagram;

    public String status;
}
