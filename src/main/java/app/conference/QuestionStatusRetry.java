/*
 * Holds one setQuestionStatus call as a Runnable. The constructor captures the ConferenceSync,
 * question id, status and callback, and each run calls setQuestionStatus again with exactly those
 * values and the same callback.
 */
package app.conference;

import app.network.auth.ResultCallback;

/**
 * Replays setQuestionStatus with the question id, status and callback captured here.
 */
public final class QuestionStatusRetry implements Runnable {
    public final ConferenceSync owner;

    public final int questionId;

    public final int status;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.setQuestionStatus(this.questionId, this.status, this.callback);
    }

    public QuestionStatusRetry(ConferenceSync owner, int questionId, int status, ResultCallback callback) {
        this.owner = owner;
        this.questionId = questionId;
        this.status = status;
        this.callback = callback;
    }
}
