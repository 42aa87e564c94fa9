/*
 * Holds one voteForQuestion call as a Runnable. The ConferenceSync, question id and callback are
 * captured at construction, and each run calls voteForQuestion again with that id and callback.
 */
package app.conference;

import app.network.auth.ResultCallback;

/**
 * Replays voteForQuestion with the question id and callback captured here.
 */
public final class VoteRetry implements Runnable {
    public final ConferenceSync owner;

    public final int questionId;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.voteForQuestion(this.questionId, this.callback);
    }

    public VoteRetry(ConferenceSync owner, int questionId, ResultCallback callback) {
        this.owner = owner;
        this.questionId = questionId;
        this.callback = callback;
    }
}
