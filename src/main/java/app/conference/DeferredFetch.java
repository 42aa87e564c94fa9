/*
 * Repeats ActivityApi.fetchIntegrated on owner with the captured callback each time run is called,
 * so the URL's version segments are read again at that moment.
 */
package app.conference;

public final class DeferredFetch implements Runnable {
    public final ActivityApi owner;

    public final app.network.auth.ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.fetchIntegrated(this.callback);
    }

    public DeferredFetch(app.conference.ActivityApi owner, app.network.auth.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
