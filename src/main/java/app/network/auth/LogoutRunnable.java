/*
 * Calls logout(2) on a new UserApi for the bundle client's context, then clears everything queued
 * on its mainHandler2.
 */
package app.network.auth;

public final class LogoutRunnable implements Runnable {
    public final CallbackBundle host;

    public LogoutRunnable(CallbackBundle host) {
        this.host = host;
    }

    @Override
    public final void run() {
        AuthApiClient client = host.client;
        new UserApi(client.context).logout(2);
        client.mainHandler2.removeCallbacksAndMessages(null);
    }
}
