/*
 * Runnable that VotesCallback hands to handleResponse. When run, it calls the static
 * ConferenceSync.fetchVotes with that callback's owner and the stored listener.
 */
package app.conference;

import app.network.auth.ResultCallback;

public final class VotesDispatchTask implements Runnable {
    public final VotesCallback owner;
    public final ResultCallback listener;

    public VotesDispatchTask(VotesCallback votesCallback, ResultCallback listener) {
        this.owner = votesCallback;
        this.listener = listener;
    }

    @Override
    public final void run() {
        VotesCallback votesCallback = this.owner;
        ResultCallback listener = this.listener;
        ConferenceSync.fetchVotes(votesCallback.owner, listener);
    }
}
