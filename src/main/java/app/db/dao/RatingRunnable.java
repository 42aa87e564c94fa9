/*
 * Holds an id, a rating value and a callback, and passes them to ProductOrderService.submitRating
 * when run, so the call can be handed to anything that executes a Runnable.
 */
package app.db.dao;

import app.network.auth.ResultCallback;

public final class RatingRunnable implements Runnable {
    public final ProductOrderService owner;
    public final int id;
    public final double value;
    public final ResultCallback callback;

    @Override
    public final void run() {
        // Runs on whatever thread invokes run.
        this.owner.submitRating(this.id, this.value, this.callback);
    }

    public RatingRunnable(ProductOrderService client, int id, double value, ResultCallback callback) {
        this.owner = client;
        this.id = id;
        this.value = value;
        this.callback = callback;
    }
}
