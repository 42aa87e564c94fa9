/*
 * Repeats fetchSurveyResults as a Runnable. It keeps the SurveyFetchCallback, and each run reaches
 * that callback's owner field and calls fetchSurveyResults on it with the stored callback.
 */
package app.conference;

import app.network.auth.ResultCallback;

/**
 * Replays the survey results request of the SurveyFetchCallback captured here.
 */
public final class SurveyFetchRetryCallback implements Runnable {
    public final SurveyFetchCallback owner;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.owner.fetchSurveyResults(this.callback);
    }

    public SurveyFetchRetryCallback(SurveyFetchCallback owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
