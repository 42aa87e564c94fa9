/*
 * Holds a MeetingApi and a raw ResultCallback in final fields set at construction. Each run issues
 * a fresh fetchBusinessCards request with them.
 */
package app.events.api;

import app.network.auth.ResultCallback;

/**
 * Repeats fetchBusinessCards with the same callback.
 */
public final class BusinessCardsRetry implements Runnable {
    public final MeetingApi owner;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.fetchBusinessCards(this.callback);
    }

    public BusinessCardsRetry(MeetingApi owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
