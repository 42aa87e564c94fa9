package app.conference;

import app.network.auth.ResultCallback;
import org.json.JSONArray;

/**
 * Runnable that calls syncAgenda on the owner's sync with the item array and listener
 * captured when it was built.
 */
public final class ArrayDispatchTask implements Runnable {
    public final ConferenceSync owner;
    public final JSONArray agenda;
    public final ResultCallback listener;

    public ArrayDispatchTask(ConferenceSync owner, JSONArray agenda, ResultCallback listener) {
        this.owner = owner;
        this.agenda = agenda;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ConferenceSync agenda = this.owner;
        JSONArray items = this.agenda;
        ResultCallback listener = this.listener;
        agenda.syncAgenda(items, listener);
    }
}
