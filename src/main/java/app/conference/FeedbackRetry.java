/*
 * Holds one sendFeedback call as a Runnable. The constructor captures the ConferenceSync, message,
 * email and callback, and each run calls sendFeedback again with exactly those values, passing on
 * the same callback.
 */
package app.conference;

import app.network.auth.ResultCallback;

/**
 * Replays sendFeedback with the message, email and callback captured here.
 */
public final class FeedbackRetry implements Runnable {
    public final ConferenceSync owner;

    public final String message;

    public final String email;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.sendFeedback(this.message, this.email, this.callback);
    }

    public FeedbackRetry(ConferenceSync owner, String message, String email, ResultCallback callback) {
        this.owner = owner;
        this.message = message;
        this.email = email;
        this.callback = callback;
    }
}
