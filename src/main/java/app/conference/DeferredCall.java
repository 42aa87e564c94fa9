/*
 * Holds the arguments of one ConferenceSync.registerForAgendaItem call and repeats it on the same
 * owner each time run is called, with the same agenda id, item id and callback.
 */
package app.conference;

import app.network.auth.ResultCallback;

public final class DeferredCall implements Runnable {
    public final ConferenceSync owner;

    public final int agendaId;

    public final int itemId;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.registerForAgendaItem(this.agendaId, this.itemId, this.callback);
    }

    public DeferredCall(app.conference.ConferenceSync owner, int agendaId, int itemId, ResultCallback callback) {
        this.owner = owner;
        this.agendaId = agendaId;
        this.itemId = itemId;
        this.callback = callback;
    }
}
