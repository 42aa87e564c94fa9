/*
 * Stores the photo file, text, room id, user id and callback of one sendPhotoMessage call as a
 * Runnable handed to handleResponse on an unsuccessful response; run uploads the same file again
 * under a new random name.
 */
package app.core.chat;

import app.network.auth.ResultCallback;

import java.io.File;

public final class SendPhotoTask implements Runnable {
    public final ResultCallback<ChatMessage> callback;
    public final ChatRepository first;
    public final int last;
    public final String message;
    public final File photo;
    public final int second;

    public SendPhotoTask(ChatRepository repository, File photo, String message, int roomId, int userId, ResultCallback<ChatMessage> callback) {
        this.first = repository;
        this.photo = photo;
        this.message = message;
        this.last = roomId;
        this.second = userId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.first.sendPhotoMessage(this.photo, this.message, this.last, this.second, this.callback);
    }
}
