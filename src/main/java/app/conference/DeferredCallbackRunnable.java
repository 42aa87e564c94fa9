package app.conference;

import app.network.auth.ResultCallback;

// Requests the agenda questions again on the sync that owns the response callback.
public final class DeferredCallbackRunnable implements Runnable {
    public final ConferenceSync owner;
    public final int requestCode;
    public final ResultCallback callback;

    public DeferredCallbackRunnable(ConferenceSync owner, int requestCode, ResultCallback callback) {
        this.owner = owner;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Runs on whichever thread posts it, passing along the request code and callback captured
        // at construction.
        owner.loadQuestions(requestCode, callback);
    }
}
