package app.events.api;

import app.network.auth.ResultCallback;

/**
 * Defers getMeetingToken on owner.client, reusing the same index and callback.
 */
public final class OpenTaskJ implements Runnable {
    public final UpdateCallback owner;
    public final int index;
    public final ResultCallback item;

    public OpenTaskJ(UpdateCallback owner, int index, ResultCallback item) {
        this.owner = owner;
        this.index = index;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.client.getMeetingToken(index, item);
    }
}
