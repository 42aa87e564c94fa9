/*
 * Repeats fetchSurveys as a Runnable. It keeps the SurveyListCallback, and each run calls
 * fetchSurveys on that callback's owner with the stored callback.
 */
package app.conference;

import app.network.auth.ResultCallback;

/**
 * Replays fetchSurveys of the SurveyListCallback captured here.
 */
public final class SurveyListRetryCallback implements Runnable {
    public final SurveyListCallback owner;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.owner.fetchSurveys(this.callback);
    }

    public SurveyListRetryCallback(SurveyListCallback owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
