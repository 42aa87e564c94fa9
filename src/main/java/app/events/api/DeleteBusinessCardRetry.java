/*
 * Keeps the owner, the card id and the callback in final fields, so each run sends a new
 * deleteBusinessCard request for exactly that card.
 */
package app.events.api;

import app.network.auth.ResultCallback;

/**
 * Repeats deleteBusinessCard for the same card and callback.
 */
public final class DeleteBusinessCardRetry implements Runnable {
    public final MeetingApi owner;

    public final int id;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.deleteBusinessCard(this.id, this.callback);
    }

    public DeleteBusinessCardRetry(MeetingApi owner, int id, ResultCallback callback) {
        this.owner = owner;
        this.id = id;
        this.callback = callback;
    }
}
