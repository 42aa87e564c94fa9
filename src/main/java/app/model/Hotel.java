package app.model;

import java.io.Serializable;

/**
 * A hotel recommended for the conference (table Hotel).
 */
public class Hotel implements Serializable {
    public int id;

    public String name;

    public String description;

    public int position;

    public String photo;

    public String specialOffer;

    public Address address;

    public String groupIds;

    public String status;
}
