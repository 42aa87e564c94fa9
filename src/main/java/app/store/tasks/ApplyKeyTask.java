/*
 * Holds an int index, a text and a callback so that postComment can be queued on an executor;
 * run() passes all three unchanged to the repository.
 */
package app.store.tasks;

import app.network.auth.ResultCallback;

public final class ApplyKeyTask implements Runnable {
    public final WallRepository owner;
    public final int index;
    public final String text;
    public final ResultCallback callback;

    @Override
    public final void run() {
        this.owner.postComment(this.index, this.text, this.callback);
    }

    public ApplyKeyTask(WallRepository request, int i, String str, ResultCallback resultCallback) {
        this.owner = request;
        this.index = i;
        this.text = str;
        this.callback = resultCallback;
    }
}
