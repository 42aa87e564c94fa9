/*
 * Runnable that calls fetchArticles on the owner's ArticleApi with the listener captured at
 * construction, so the fetch can be queued and run later.
 */
package app.conference;

import app.network.auth.ResultCallback;

public final class DataLoadTask implements Runnable {
    public final ArticleApi owner;
    public final ResultCallback listener;

    public DataLoadTask(ArticleApi owner, ResultCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ArticleApi fetch = this.owner;
        ResultCallback listener = this.listener;
        fetch.fetchArticles(listener);
    }
}
