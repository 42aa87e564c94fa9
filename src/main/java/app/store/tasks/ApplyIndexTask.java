/*
 * Holds an int index and a callback so that deleteComment can be queued on an executor; run()
 * passes both unchanged to the repository.
 */
package app.store.tasks;

import app.network.auth.ResultCallback;

public final class ApplyIndexTask implements Runnable {
    public final WallRepository owner;
    public final int index;
    public final ResultCallback listener;

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.deleteComment(this.index, this.listener);
    }

    public ApplyIndexTask(WallRepository request, int i, ResultCallback resultCallback) {
        this.owner = request;
        this.index = i;
        this.listener = resultCallback;
    }
}
