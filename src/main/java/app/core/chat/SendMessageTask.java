/*
 * Stores the room id, text, user id and callback of one sendMessage call as a Runnable that
 * ChatRepository hands to handleResponse when the send gets an unsuccessful response; run resends
 * the same message.
 */
package app.core.chat;

import app.network.auth.ResultCallback;

public final class SendMessageTask implements Runnable {
    public final ResultCallback<ChatMessage> first;
    public final ChatRepository last;
    public final String message;
    public final int roomId;
    public final int second;

    public SendMessageTask(ChatRepository repository, int roomId, String message, int userId, ResultCallback<ChatMessage> callback) {
        this.last = repository;
        this.roomId = roomId;
        this.message = message;
        this.second = userId;
        this.first = callback;
    }

    @Override
    public final void run() {
        this.last.sendMessage(this.roomId, this.message, this.second, this.first);
    }
}
