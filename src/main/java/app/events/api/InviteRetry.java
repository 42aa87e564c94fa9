/*
 * Stores the six arguments of an inviteToMeeting call in final fields set once in the constructor,
 * and issues a new invitation request with them on every run.
 */
package app.events.api;

import app.network.auth.ResultCallback;

/**
 * Repeats inviteToMeeting with the same invitation and callback.
 */
public final class InviteRetry implements Runnable {
    public final MeetingApi owner;

    public final int respondent;

    public final String why;

    public final int when;

    public final int whenUntil;

    public final int place;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        // when and whenUntil are passed in that order, matching the constructor parameters of the
        // same names.
        this.owner.inviteToMeeting(this.respondent, this.why, this.when, this.whenUntil, this.place, this.callback);
    }

    public InviteRetry(MeetingApi owner, int respondent, String why, int when, int whenUntil, int place, ResultCallback callback) {
        this.owner = owner;
        this.respondent = respondent;
        this.why = why;
        this.when = when;
        this.whenUntil = whenUntil;
        this.place = place;
        this.callback = callback;
    }
}
