/*
 * Runnable that keeps a ResultCallback and, when run, calls fetchDatabase on owner.this$0 with
 * that callback.
 */
package app.events.api;

import app.network.auth.ResultCallback;

public final class CompleteTaskA implements Runnable {
    public final ApiClient.DatabaseCallback owner;
    public final ResultCallback item;
    public CompleteTaskA(ApiClient.DatabaseCallback owner, ResultCallback item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.this$0.fetchDatabase(item);
    }
}
