/*
 * Stores all seven arguments of an updateMeeting call in final fields and replays them each time
 * run is called, issuing a new request per run.
 */
package app.events.api;

import app.network.auth.ResultCallback;

/**
 * Repeats updateMeeting with the same change and callback.
 */
public final class ChangeMeetingRetry implements Runnable {
    public final MeetingApi owner;

    public final int id;

    public final String why;

    public final int start;

    public final int end;

    public final int place;

    public final int meetingStatus;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        // Arguments go in constructor order: id, reason, start, end, place, status, callback. A
        // change to updateMeeting's parameters must be mirrored in the fields and this call.
        this.owner.updateMeeting(this.id, this.why, this.start, this.end, this.place, this.meetingStatus, this.callback);
    }

    public ChangeMeetingRetry(MeetingApi owner, int id, String why, int start, int end, int place, int meetingStatus, ResultCallback callback) {
        this.owner = owner;
        this.id = id;
        this.why = why;
        this.start = start;
        this.end = end;
        this.place = place;
        this.meetingStatus = meetingStatus;
        this.callback = callback;
    }
}
