/*
 * Runnable that stores an index, a path, three int values and a ResultCallback at construction.
 * When run, it passes them unchanged to inputStream on owner.this$0.
 */
package app.events.api;

import app.network.auth.ResultCallback;

public final class ProgressTaskD implements Runnable {
    public final ApiClient.ProgressHandler owner;
    public final int index;
    public final String path;
    public final int mode;
    public final int flags;
    public final int code;
    public final ResultCallback item;

    public ProgressTaskD(ApiClient.ProgressHandler owner, int index, String path, int mode, int flags, int code, ResultCallback item) {
        this.owner = owner;
        this.index = index;
        this.path = path;
        this.mode = mode;
        this.flags = flags;
        this.code = code;
        this.item = item;
    }

    @Override
    public final void run() {
        // Arguments go in constructor order, so mode, flags and code become the third to fifth
        // parameters.
        owner.this$0.inputStream(index, path, mode, flags, code, item);
    }
}
