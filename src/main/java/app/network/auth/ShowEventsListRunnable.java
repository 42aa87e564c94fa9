package app.network.auth;

public final class ShowEventsListRunnable implements Runnable {
    public final AuthApiClient host;

    public ShowEventsListRunnable(AuthApiClient host) {
        this.host = host;
    }

    @Override
    public final void run() {
        e0.a.a.a.a.N("EVENT_SHOW_EVENTS_LIST", b0.r.a.a.a(host.context));
    }
}
