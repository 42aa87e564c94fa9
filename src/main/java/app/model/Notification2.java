package app.model;

/**
 * A notification shown in the notifications list (table Notification). publishAt is in seconds.
 */
public class Notification2 {
    public int id;

    public String title;

    public String message;

    public int publishAt;

    public String groupIds;

    public String status;
}
