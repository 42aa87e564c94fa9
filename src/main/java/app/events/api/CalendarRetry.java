/*
 * Keeps the owner, participant id and callback in final fields fixed at construction, so every run
 * starts a new fetchCalendar call with identical arguments.
 */
package app.events.api;

import app.network.auth.ResultCallback;

/**
 * Repeats fetchCalendar for the same participant and callback.
 */
public final class CalendarRetry implements Runnable {
    public final MeetingApi owner;

    public final int respondent;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.fetchCalendar(this.respondent, this.callback);
    }

    public CalendarRetry(MeetingApi owner, int respondent, ResultCallback callback) {
        this.owner = owner;
        this.respondent = respondent;
        this.callback = callback;
    }
}
