/*
 * Sends the local broadcast "EVENT_SHOW_EVENTS_LIST" through the LocalBroadcastManager of the host
 * client's context when run.
 */
package app.network.auth;

public final class ShowEventsListRunnable implements Runnable {
    public final AuthApiClient host;

    public ShowEventsListRunnable(AuthApiClient host) {
        this.host = host;
    }

    @Override
    public final void run() {
        app.utils.AppUtils.broadcast("EVENT_SHOW_EVENTS_LIST", androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(host.context));
    }
}
