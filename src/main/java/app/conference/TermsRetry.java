/*
 * Holds one syncTerms call as a Runnable. The ConferenceSync and callback are captured, and each
 * run calls syncTerms again with that callback.
 */
package app.conference;

import app.network.auth.ResultCallback;

/**
 * Replays syncTerms with the callback captured here.
 */
public final class TermsRetry implements Runnable {
    public final ConferenceSync owner;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.syncTerms(this.callback);
    }

    public TermsRetry(ConferenceSync owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
