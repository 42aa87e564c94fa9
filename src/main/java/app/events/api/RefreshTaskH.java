/*
 * Runnable that keeps an index and a ResultCallback and, when run, calls deleteMeetingToken on
 * owner.this$0 with exactly those two values.
 */
package app.events.api;

import app.network.auth.ResultCallback;

public final class RefreshTaskH implements Runnable {
    public final ApiClient.RefreshHandler owner;
    public final int index;
    public final ResultCallback item;
    public RefreshTaskH(ApiClient.RefreshHandler owner, int index, ResultCallback item) {
        this.owner = owner;
        this.index = index;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.this$0.deleteMeetingToken(index, item);
    }
}
