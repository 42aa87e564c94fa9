package app.conference;

import app.network.auth.ResultCallback;
import org.json.JSONArray;

/**
 * Runnable that calls the array-taking syncArticles on the owner's sync, using the array and
 * listener fixed at construction.
 */
public final class ExtrasDispatchTask implements Runnable {
    public final ConferenceSync owner;
    public final JSONArray agenda;
    public final ResultCallback listener;

    public ExtrasDispatchTask(ConferenceSync articles, JSONArray agenda, ResultCallback listener) {
        this.owner = articles;
        this.agenda = agenda;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ConferenceSync articles = this.owner;
        JSONArray agenda = this.agenda;
        ResultCallback listener = this.listener;
        articles.syncArticles(agenda, listener);
    }
}
