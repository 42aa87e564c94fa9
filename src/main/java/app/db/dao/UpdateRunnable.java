/*
 * Captures an order id, five strings and a callback, and calls ProductOrderService.updateOrder
 * with them when run, so the update can be scheduled as a Runnable.
 */
package app.db.dao;

import app.network.auth.ResultCallback;

public final class UpdateRunnable implements Runnable {
    public final ProductOrderService owner;
    public final int id;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    public final String fifth;
    public final ResultCallback callback;

    @Override
    public final void run() {
        this.owner.updateOrder(this.id, this.first, this.second, this.third, this.fourth, this.fifth, this.callback);
    }

    /**
     * Arguments are stored in order as first through fifth, so run passes user, device, data,
     * address and content to updateOrder in those same positions.
     */
    public UpdateRunnable(ProductOrderService client, int id, String user, String device, String data, String address, String content, ResultCallback callback) {
        this.owner = client;
        this.id = id;
        this.first = user;
        this.second = device;
        this.third = data;
        this.fourth = address;
        this.fifth = content;
        this.callback = callback;
    }
}
