/*
 * Holds one registerUser call as a Runnable. The step, the users, photos and agenda items arrays,
 * and the listener are fixed at construction, and each run calls registerUser again with them. The
 * arrays are kept by reference, so edits made to them before run reach the repeated call.
 */
package app.conference;

import app.network.auth.ResultCallback;
import org.json.JSONArray;

/**
 * Repeats registerUser with the same step, form values, photos, agenda items and listener.
 */
public final class RegisterUserTask implements Runnable {
    public final RegistrationClient owner;
    public final int step;
    public final JSONArray users;
    public final JSONArray photos;
    public final JSONArray agendaItems;
    public final ResultCallback listener;

    public RegisterUserTask(RegistrationClient owner, int step, JSONArray users, JSONArray photos, JSONArray agendaItems, ResultCallback listener) {
        this.owner = owner;
        this.step = step;
        this.users = users;
        this.photos = photos;
        this.agendaItems = agendaItems;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.owner.registerUser(this.step, this.users, this.photos, this.agendaItems, this.listener);
    }
}
