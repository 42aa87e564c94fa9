/*
 * Holds an entry, a string key, an int index and a callback so that reportEntry can run later on
 * an executor. run() passes all four unchanged and in constructor order to the repository.
 */
package app.store.tasks;

import app.model.ChatRoom;
import app.network.auth.ResultCallback;

public final class ApplyKeyIndexTask implements Runnable {
    public final WallRepository owner;
    public final ChatRoom entry;
    public final String key;
    public final int index;
    public final ResultCallback listener;

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.reportEntry(this.entry, this.key, this.index, this.listener);
    }

    public ApplyKeyIndexTask(WallRepository request, ChatRoom chatRoom, String str, int i, ResultCallback resultCallback) {
        this.owner = request;
        this.entry = chatRoom;
        this.key = str;
        this.index = i;
        this.listener = resultCallback;
    }
}
