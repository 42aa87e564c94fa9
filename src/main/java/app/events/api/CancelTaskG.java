/*
 * Runnable that keeps an index and a ResultCallback and, when run, calls getMeetingToken on
 * owner.this$0 with exactly those two values.
 */
package app.events.api;

import app.network.auth.ResultCallback;

public final class CancelTaskG implements Runnable {
    public final ApiClient.CancelHandler owner;
    public final int index;
    public final ResultCallback item;
    public CancelTaskG(ApiClient.CancelHandler owner, int index, ResultCallback item) {
        this.owner = owner;
        this.index = index;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.this$0.getMeetingToken(index, item);
    }
}
