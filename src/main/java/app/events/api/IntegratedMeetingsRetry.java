/*
 * Holds only the owner and the callback. Each run issues a new fetchIntegratedMeetings request, so
 * repeats share the same callback instance.
 */
package app.events.api;

import app.network.auth.ResultCallback;

/**
 * Repeats fetchIntegratedMeetings with the same callback.
 */
public final class IntegratedMeetingsRetry implements Runnable {
    public final MeetingApi owner;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.fetchIntegratedMeetings(this.callback);
    }

    public IntegratedMeetingsRetry(MeetingApi owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
