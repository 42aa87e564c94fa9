/*
 * Captures a ProductOrderService and a callback, and calls loadOrders with that callback when run,
 * so the load can be scheduled as a Runnable.
 */
package app.db.dao;

import app.network.auth.ResultCallback;

public final class ResultRunnable implements Runnable {
    public final ProductOrderService owner;
    public final ResultCallback callback;

    @Override
    public final void run() {
        this.owner.loadOrders(this.callback);
    }

    public ResultRunnable(ProductOrderService client, ResultCallback callback) {
        this.owner = client;
        this.callback = callback;
    }
}
