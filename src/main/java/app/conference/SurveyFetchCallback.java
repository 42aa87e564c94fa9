/*
 * Handles the HTTP response for SurveySync.fetchSurveyResults by delegating every outcome to the
 * owner. The body is parsed with readJson, then a successful response is delivered as it is. An
 * unsuccessful one goes to handleResponse together with a SurveyFetchRetryCallback built from this
 * callback. Transport failures reach notifyFailure.
 */
package app.conference;

import java.io.IOException;

import org.json.JSONObject;

import app.network.auth.ResultCallback;

public class SurveyFetchCallback implements okhttp3.Callback {
    public final SurveySync owner;
    public final ResultCallback<JSONObject> callback;

    public SurveyFetchCallback(SurveySync owner, ResultCallback<JSONObject> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * When response.isSuccessful() holds, the body goes straight to the callback. Nothing is saved and
     * response.code() is not checked.
     */
    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) {
        // The body is parsed before the status check, so the error branch can pass it to
        // handleResponse as well.
        final JSONObject result = owner.readJson(response);
        if (response.isSuccessful()) {
            owner.deliverSuccess(callback, result);
        } else {
            owner.handleResponse(response, result, callback,
                    new SurveyFetchRetryCallback(this, callback));
        }
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        owner.notifyFailure(callback);
    }
}
