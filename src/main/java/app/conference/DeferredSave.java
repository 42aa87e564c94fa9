/*
 * Repeats ConferenceSync.sendQrCode on owner with the captured code and callback each time run is
 * called. Only these three fields are kept between runs.
 */
package app.conference;

import app.network.auth.ResultCallback;

public final class DeferredSave implements Runnable {
    public final ConferenceSync owner;

    public final String code;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.sendQrCode(this.code, this.callback);
    }

    public DeferredSave(app.conference.ConferenceSync owner, java.lang.String code, ResultCallback callback) {
        this.owner = owner;
        this.code = code;
        this.callback = callback;
    }
}
