/*
 * Holds the room id, index and callback of one fetchMessagesIntegrated call as a Runnable;
 * ChatRepository passes it to handleResponse on an unsuccessful response, and run repeats the
 * fetch with the same values.
 */
package app.core.chat;

import app.network.auth.ResultCallback;

import org.json.JSONObject;

public final class FetchMessagesTask implements Runnable {
    public final ResultCallback<JSONObject> first;
    public final ChatRepository last;
    public final int offset;
    public final int second;

    public FetchMessagesTask(ChatRepository repository, int roomId, int index, ResultCallback<JSONObject> callback) {
        this.last = repository;
        this.offset = roomId;
        this.second = index;
        this.first = callback;
    }

    @Override
    public final void run() {
        this.last.fetchMessagesIntegrated(this.offset, this.second, this.first);
    }
}
