/*
 * Runnable that keeps a ResultCallback and, when run, has the owner's client fetch participants
 * with it.
 */
package app.events.api;

import app.network.auth.ResultCallback;

public final class CloseTaskI implements Runnable {
    public final ParticipantsCallback owner;
    public final ResultCallback item;
    public CloseTaskI(ParticipantsCallback owner, ResultCallback item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.client.fetchParticipants(item);
    }
}
