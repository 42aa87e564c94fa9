/*
 * Holds one fetchSurveys call as a Runnable. It captures the SurveySync and the callback, and each
 * run calls fetchSurveys again with that callback.
 */
package app.conference;

import app.network.auth.ResultCallback;

/**
 * Replays fetchSurveys with the callback captured here.
 */
public final class FetchSurveysRetryCallback implements Runnable {
    public final SurveySync owner;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.fetchSurveys(this.callback);
    }

    public FetchSurveysRetryCallback(SurveySync owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
