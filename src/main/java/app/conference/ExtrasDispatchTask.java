package app.conference;

import app.network.auth.ResultCallback;
import org.json.JSONArray;

/**
 * Runnable that calls the array-taking fetchArticles on the owner's sync, using the array and
 * listener fixed at construction.
 */
public final class ExtrasDispatchTask implements Runnable {
    public final ConferenceSync.Articles owner;
    public final JSONArray agenda;
    public final ResultCallback listener;

    public ExtrasDispatchTask(ConferenceSync.Articles articles, JSONArray agenda, ResultCallback listener) {
        this.owner = articles;
        this.agenda = agenda;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ConferenceSync.Articles articles = this.owner;
        JSONArray agenda = this.agenda;
        ResultCallback listener = this.listener;
        articles.sync.fetchArticles(agenda, listener);
    }
}
