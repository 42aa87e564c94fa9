package app.model;

import java.io.Serializable;

/**
 * A place where B2B meetings can be held (table MeetingPlace).
 */
public class MeetingPlace implements Serializable {
    public int id;

    public String name;

    public int position;

    public String photo;

    public String status;
}
