/*
 * Captures the groups array and callback of one fetchRoomsIntegrated call as a Runnable given to
 * handleResponse on an unsuccessful response; run calls it again and discards the returned Call.
 */
package app.core.chat;

import app.network.auth.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FetchRoomsTask implements Runnable {
    public final ChatRepository first;
    public final JSONArray last;
    public final ResultCallback<JSONObject> second;

    public FetchRoomsTask(ChatRepository repository, JSONArray groups, ResultCallback<JSONObject> callback) {
        this.first = repository;
        this.last = groups;
        this.second = callback;
    }

    @Override
    public final void run() {
        this.first.fetchRoomsIntegrated(this.last, this.second);
    }
}
