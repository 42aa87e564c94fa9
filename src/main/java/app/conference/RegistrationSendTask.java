/*
 * Runnable that stores the ArticleApi target and all seven arguments of sendNotification at
 * construction. When run, it makes the call with those arguments, so the request can be queued or
 * run later.
 */
package app.conference;

import app.network.auth.ResultCallback;
import org.json.JSONArray;

public final class RegistrationSendTask implements Runnable {
    public final ArticleApi owner;
    public final String name;
    public final String token;
    public final boolean enabled;
    public final int count;
    public final JSONArray agenda;
    public final JSONArray extras;
    public final ResultCallback listener;

    public RegistrationSendTask(ArticleApi notification, String name, String token, boolean enabled, int count, JSONArray agenda, JSONArray extras, ResultCallback listener) {
        this.owner = notification;
        this.name = name;
        this.token = token;
        this.enabled = enabled;
        this.count = count;
        this.agenda = agenda;
        this.extras = extras;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ArticleApi notification = this.owner;
        String name = this.name;
        String token = this.token;
        boolean enabled = this.enabled;
        int count = this.count;
        JSONArray agenda = this.agenda;
        JSONArray extras = this.extras;
        ResultCallback listener = this.listener;
        // Arguments must stay in sendNotification's order: name, token, the enabled flag, count,
        // then agenda, extras and listener. The two arrays share a type, so swapping them would
        // still compile.
        notification.sendNotification(name, token, enabled, count, agenda, extras, listener);
    }
}
