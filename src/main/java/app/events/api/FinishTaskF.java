/*
 * Runnable that keeps a ResultCallback and, when run, calls fetchParticipants on owner.this$0 with
 * that callback.
 */
package app.events.api;

import app.network.auth.ResultCallback;

public final class FinishTaskF implements Runnable {
    public final ApiClient.FinishHandler owner;
    public final ResultCallback item;
    public FinishTaskF(ApiClient.FinishHandler owner, ResultCallback item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.this$0.fetchParticipants(item);
    }
}
