/*
 * Holds a chat room entry and a callback so that the admin deletion can be queued on an executor;
 * run() passes both unchanged to the repository's deleteEntryAsAdmin.
 */
package app.store.tasks;

import app.model.ChatRoom;
import app.network.auth.ResultCallback;

public final class ApplyEntryUpdateTask implements Runnable {
    public final WallRepository owner;
    public final ChatRoom entry;
    public final ResultCallback callback;

    @Override
    public final void run() {
        this.owner.deleteEntryAsAdmin(this.entry, this.callback);
    }

    public ApplyEntryUpdateTask(WallRepository request, ChatRoom chatRoom, ResultCallback resultCallback) {
        this.owner = request;
        this.entry = chatRoom;
        this.callback = resultCallback;
    }
}
