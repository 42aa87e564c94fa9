/*
 * Holds a chat room entry, a boolean flag and a callback so that sendLike can be queued on an
 * executor. run() forwards the flag exactly as it was given, with no check or inversion.
 */
package app.store.tasks;

import app.model.ChatRoom;
import app.network.auth.ResultCallback;

public final class ApplyFlagTask implements Runnable {
    public final WallRepository owner;
    public final ChatRoom entry;
    public final boolean flag;
    public final ResultCallback callback;

    @Override
    public final void run() {
        this.owner.sendLike(this.entry, this.flag, this.callback);
    }

    public ApplyFlagTask(WallRepository request, ChatRoom chatRoom, boolean z, ResultCallback resultCallback) {
        this.owner = request;
        this.entry = chatRoom;
        this.flag = z;
        this.callback = resultCallback;
    }
}
