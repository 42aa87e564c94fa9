/*
 * Captures a JSON array and a callback, and calls UserApi.sendGamificationActions with them when
 * run, so the send can be scheduled as a Runnable.
 */
package app.network.auth;

import org.json.JSONArray;

public final class ArrayRequestRunnable implements Runnable {
    public final UserApi owner;
    public final JSONArray items;
    public final ResultCallback callback;

    @Override
    public final void run() {
        // The array is passed along as held, with no copy.
        this.owner.sendGamificationActions(this.items, this.callback);
    }

    public ArrayRequestRunnable(UserApi client, JSONArray array, ResultCallback callback) {
        this.owner = client;
        this.items = array;
        this.callback = callback;
    }
}
