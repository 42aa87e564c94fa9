package app.store.tasks;

import app.network.auth.ResultCallback;

/**
 * Defers a fetchWall call; the callback is held strongly, so it stays reachable until this task is
 * dropped.
 */
public final class ApplyXTask implements Runnable {
    public final WallRepository owner;
    public final ResultCallback item;

    @Override // java.lang.Runnable
    public final void run() {
        // Hands the call back to the repository that owns the request
        this.owner.fetchWall(this.item);
    }

    public ApplyXTask(WallRepository request, ResultCallback resultCallback) {
        this.owner = request;
        this.item = resultCallback;
    }
}
