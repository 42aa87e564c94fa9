/*
 * Repeats ActivityApi.registerActivity for the captured activity id and callback each time run is
 * called. The request body is rebuilt from activityId on every run.
 */
package app.conference;

public final class DeferredRegister implements Runnable {
    public final ActivityApi owner;

    public final app.network.auth.ResultCallback callback;

    public final int activityId;

    @java.lang.Override
    public final void run() {
        this.owner.registerActivity(this.activityId, this.callback);
    }

    public DeferredRegister(app.conference.ActivityApi owner, int activityId, app.network.auth.ResultCallback callback) {
        this.owner = owner;
        this.activityId = activityId;
        this.callback = callback;
    }
}
