/*
 * Runnable that calls fetchUserGroups on the ArticleApi with the listener held since construction,
 * so the user-groups request can be queued and run later.
 */
package app.conference;

import app.network.auth.ResultCallback;

public final class StatusDispatchTask implements Runnable {
    public final ArticleApi owner;
    public final ResultCallback listener;

    public StatusDispatchTask(ArticleApi userGroups, ResultCallback listener) {
        this.owner = userGroups;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ArticleApi userGroups = this.owner;
        ResultCallback listener = this.listener;
        userGroups.fetchUserGroups(listener);
    }
}
