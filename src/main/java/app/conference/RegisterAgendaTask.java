/*
 * Holds one registerAgenda call as a Runnable. Each run passes the stored listener and the same
 * JSONArray instance again, so any changes made to that array in the meantime show in the repeated
 * call.
 */
package app.conference;

import app.network.auth.ResultCallback;
import org.json.JSONArray;

/**
 * Repeats registerAgenda with the same agenda items and listener.
 */
public final class RegisterAgendaTask implements Runnable {
    public final RegistrationClient owner;
    public final JSONArray agendaItems;
    public final ResultCallback listener;

    public RegisterAgendaTask(RegistrationClient owner, JSONArray agendaItems, ResultCallback listener) {
        this.owner = owner;
        this.agendaItems = agendaItems;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.owner.registerAgenda(this.agendaItems, this.listener);
    }
}
