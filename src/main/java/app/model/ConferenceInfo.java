/*
 * A plain holder with public fields and no logic. Dates stay strings, unlike the second-based
 * times of other models, and addresses is the only collection, able to hold several Address
 * entries, one of them flagged by isMain.
 */
package app.model;

import java.util.ArrayList;

/**
 * Details of the current conference (table Conference, one row) with its addresses.
 */
public class ConferenceInfo {
    public int id;

    public String name;

    public String descriptionText;

    public String startDate;

    public String endDate;

    public String link;

    public String photo;

    public String socialFacebook;

    public String socialGoogle;

    public String socialTwitter;

    public String socialLinkedIn;

    public String socialEmail;

    public String socialYouTube;

    public String socialInstagram;

    public String activitiesDescription;

    public String productsDescription;

    public String hotelMatchingDescription;

    public ArrayList<Address> addresses;
}
