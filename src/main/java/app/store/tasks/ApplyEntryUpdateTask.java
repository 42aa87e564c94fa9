package app.store.tasks;

import app.model.ChatRoom;
import app.network.auth.ResultCallback;

/**
 * Runs deleteEntryAsAdmin, not deleteEntry, with the captured ChatRoom and callback; each run
 * repeats the same call.
 */
public final class ApplyEntryUpdateTask implements Runnable {
    public final WallRepository.DeleteEntryAsAdminRequest owner;
    public final ChatRoom entry;
    public final ResultCallback callback;

    @Override
    public final void run() {
        this.owner.this$0.deleteEntryAsAdmin(this.entry, this.callback);
    }

    public ApplyEntryUpdateTask(WallRepository.DeleteEntryAsAdminRequest request, ChatRoom chatRoom, ResultCallback resultCallback) {
        this.owner = request;
        this.entry = chatRoom;
        this.callback = resultCallback;
    }
}
