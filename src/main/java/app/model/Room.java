package app.model;

import java.io.Serializable;

/**
 * A room of the venue in which agenda items take place.
 */
public class Room implements Serializable {
    public int id;

    public String name;

    public int position;

    public String color;

    public String textColor;

    public String status;
}
