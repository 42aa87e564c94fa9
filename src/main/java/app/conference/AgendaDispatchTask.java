package app.conference;

import app.network.auth.ResultCallback;
import org.json.JSONArray;

/**
 * Runnable that calls syncStreams on the owner's sync later, with the agenda array and listener
 * fixed at construction.
 */
public final class AgendaDispatchTask implements Runnable {
    public final ConferenceSync owner;
    public final JSONArray agenda;
    public final ResultCallback listener;

    public AgendaDispatchTask(ConferenceSync owner, JSONArray agenda, ResultCallback listener) {
        this.owner = owner;
        this.agenda = agenda;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ConferenceSync streams = this.owner;
        JSONArray agenda = this.agenda;
        ResultCallback listener = this.listener;
        streams.syncStreams(agenda, listener);
    }
}
