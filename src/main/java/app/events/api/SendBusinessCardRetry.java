/*
 * Keeps the owner, the participant id and the callback in final fields, so every run sends a new
 * sendBusinessCard request to the same participant.
 */
package app.events.api;

import app.network.auth.ResultCallback;

/**
 * Repeats sendBusinessCard for the same participant and callback.
 */
public final class SendBusinessCardRetry implements Runnable {
    public final MeetingApi owner;

    public final int respondent;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.sendBusinessCard(this.respondent, this.callback);
    }

    public SendBusinessCardRetry(MeetingApi owner, int respondent, ResultCallback callback) {
        this.owner = owner;
        this.respondent = respondent;
        this.callback = callback;
    }
}
