/*
 * Runnable that stores an index, a path, four int values and a ResultCallback. When run, it passes
 * them unchanged to updateToken on owner.this$0.
 */
package app.events.api;

import app.network.auth.ResultCallback;

public final class StatusTaskE implements Runnable {
    public final ApiClient.StatusHandler owner;
    public final int index;
    public final String path;
    public final int percent;
    public final int count;
    public final int state;
    public final int errorCode;
    public final ResultCallback item;
    public StatusTaskE(ApiClient.StatusHandler owner, int index, String path, int percent, int count, int state, int errorCode, ResultCallback item) {
        this.owner = owner;
        this.index = index;
        this.path = path;
        this.percent = percent;
        this.count = count;
        this.state = state;
        this.errorCode = errorCode;
        this.item = item;
    }

    @Override
    public final void run() {
        // The order must match updateToken's parameters; swapping two of the int arguments still
        // compiles but delivers the wrong values.
        owner.this$0.updateToken(index, path, percent, count, state, errorCode, item);
    }
}
