package app.model;

/**
 * A hotel-room sharing invitation between two participants; the entry built from the event
 * invite code has id -1.
 */
public class HotelMatch {
    public int id;
    public String name;
    /** The other party of the invitation. */
    public Participant participant;
    public int status;
    public int createdBy;
    /** When the invitation was created, formatted for display. */
    public String date;

    /** Orders the invite-code entry first, then the invitations by id. */
    public int getSortKey() {
        return id;
    }
}
