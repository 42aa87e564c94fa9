/*
 * Holds a chat room entry and a callback so that deleting the entry can be queued on an executor;
 * run() passes both unchanged to the repository's deleteEntry.
 */
package app.store.tasks;

import app.model.ChatRoom;
import app.network.auth.ResultCallback;

public final class ApplyEntryTask implements Runnable {
    public final WallRepository owner;
    public final ChatRoom entry;
    public final ResultCallback callback;

    @Override
    public final void run() {
        this.owner.deleteEntry(this.entry, this.callback);
    }

    public ApplyEntryTask(WallRepository request, ChatRoom chatRoom, ResultCallback resultCallback) {
        this.owner = request;
        this.entry = chatRoom;
        this.callback = resultCallback;
    }
}
