/*
 * Queues fetchComments for a stored index, keeping the callback only through a weak reference, so
 * the pending task alone does not keep the callback reachable.
 */
package app.store.tasks;

import app.network.auth.ResultCallback;

import java.lang.ref.WeakReference;

public final class ApplyYTask implements Runnable {
    public final WallRepository owner;
    public final int index;
    public final WeakReference callbackRef;

    @Override
    public final void run() {
        // If the callback was collected before this runs, get() returns null and fetchComments
        // receives null.
        this.owner.fetchComments(this.index, (ResultCallback) this.callbackRef.get());
    }

    public ApplyYTask(WallRepository request, int i, WeakReference weakReference) {
        this.owner = request;
        this.index = i;
        this.callbackRef = weakReference;
    }
}
