package app.conference;

import app.network.auth.ResultCallback;

/**
 * Replays syncWeather on owner with the captured callback each time run is called.
 */
public final class DeferredStatus implements Runnable {
    public final ConferenceSync owner;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.syncWeather(this.callback);
    }

    public DeferredStatus(ConferenceSync owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
