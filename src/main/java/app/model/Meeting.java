package app.model;

import java.io.Serializable;

/**
 * A B2B meeting (table Meeting). start and end are in seconds; invited and createdBy are
 * participant ids.
 */
public class Meeting implements Serializable {
    public int id;

    public int start;

    public int end;

    public String description;

    public int createdBy;

    public int invited;

    public int placeId;

    public MeetingPlace place;

    public int meetingStatus;

    /** Participant whose answer the meeting waits for. */
    public int awaitsFrom;

    public String meetingToken;

    public String status;

    /** The other party of the meeting, looked up locally for display. */
    public Participant participant;

    /** Whether the meeting is already over. */
    public boolean isInactive() {
        return end < System.currentTimeMillis() / 1000;
    }
}
