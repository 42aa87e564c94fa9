/*
 * Holds one submitAnswers call as a Runnable. The constructor captures the SurveySync, survey id,
 * duration, answers string and callback, and each run calls submitAnswers again with exactly those
 * values, so a repeat reports the same duration rather than a new one.
 */
package app.conference;

import app.network.auth.ResultCallback;

/**
 * Replays submitAnswers with the survey id, duration, answers and callback captured here.
 */
public final class SubmitAnswersRetryCallback implements Runnable {
    public final SurveySync owner;

    public final int surveyId;

    public final int duration;

    public final String answers;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.submitAnswers(this.surveyId, this.duration, this.answers, this.callback);
    }

    public SubmitAnswersRetryCallback(SurveySync owner, int surveyId, int duration, String answers, ResultCallback callback) {
        this.owner = owner;
        this.surveyId = surveyId;
        this.duration = duration;
        this.answers = answers;
        this.callback = callback;
    }
}
