package app.conference;

import app.network.auth.ResultCallback;

/**
 * Calls the static ConferenceSync.sendUserAction. registrationCallback.owner is read when run
 * executes, not when this task is built.
 */
public final class DeferredLoad implements Runnable {
    public final RegistrationCallback registrationCallback;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        ConferenceSync.sendUserAction(this.registrationCallback.owner, this.callback);
    }

    public DeferredLoad(RegistrationCallback registrationCallback, ResultCallback callback) {
        this.registrationCallback = registrationCallback;
        this.callback = callback;
    }
}
