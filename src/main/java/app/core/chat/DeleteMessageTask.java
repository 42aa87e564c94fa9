/*
 * Wraps one deleteMessage call as a Runnable with its message and callback, which ChatRepository
 * gives to handleResponse when a delete gets an unsuccessful response; run repeats that exact
 * call.
 */
package app.core.chat;

import app.network.auth.ResultCallback;

import org.json.JSONObject;

public final class DeleteMessageTask implements Runnable {
    public final ResultCallback<JSONObject> first;
    public final ChatRepository last;
    public final ChatMessage second;

    public DeleteMessageTask(ChatRepository repository, ChatMessage message, ResultCallback<JSONObject> callback) {
        this.last = repository;
        this.second = message;
        this.first = callback;
    }

    @Override
    public final void run() {
        this.last.deleteMessage(this.second, this.first);
    }
}
