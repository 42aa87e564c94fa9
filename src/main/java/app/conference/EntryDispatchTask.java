package app.conference;

import app.network.auth.ResultCallback;
import org.json.JSONArray;

/**
 * Runnable that calls syncContacts on the owner's sync, passing the array and listener exactly as
 * given to the constructor.
 */
public final class EntryDispatchTask implements Runnable {
    public final ConferenceSync owner;
    public final JSONArray agenda;
    public final ResultCallback listener;

    public EntryDispatchTask(ConferenceSync contacts, JSONArray agenda, ResultCallback listener) {
        this.owner = contacts;
        this.agenda = agenda;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ConferenceSync contacts = this.owner;
        JSONArray agenda = this.agenda;
        ResultCallback listener = this.listener;
        contacts.syncContacts(agenda, listener);
    }
}
