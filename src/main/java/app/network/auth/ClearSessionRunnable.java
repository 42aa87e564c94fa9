/*
 * Calls logout(2) on a new UserApi for the client's context, then drops every message still queued
 * on mainHandler2.
 */
package app.network.auth;

public final class ClearSessionRunnable implements Runnable {
    public final AuthApiClient client;

    public ClearSessionRunnable(AuthApiClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        AuthApiClient client = this.client;
        new UserApi(client.context).logout(2);
        client.mainHandler2.removeCallbacksAndMessages(null);
    }
}
