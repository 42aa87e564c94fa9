/*
 * Callback for the survey list request that mirrors the inline handler in fetchSurveys, so a 200
 * body is stored through saveSurveys before the callback sees it. Unsuccessful responses are
 * handed to the owner's handleResponse with a SurveyListRetryCallback, and I/O failures go to
 * notifyFailure.
 */
package app.conference;

import java.io.IOException;

import org.json.JSONObject;

import app.network.auth.ResultCallback;

public class SurveyListCallback implements okhttp3.Callback {
    public final SurveySync owner;
    public final ResultCallback<JSONObject> callback;

    public SurveyListCallback(SurveySync owner, ResultCallback<JSONObject> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * Same handling as the inline callback in fetchSurveys. When response.isSuccessful() holds, only
     * response.code() of 200 saves the body; otherwise null is delivered.
     */
    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) {
        JSONObject result = owner.readJson(response);
        if (response.isSuccessful()) {
            if (response.code() == 200) {
                owner.saveSurveys(result);
            } else {
                // A successful status other than 200, such as 204, leaves the stored surveys
                // untouched.
                result = null;
            }
            owner.deliverSuccess(callback, result);
        } else {
            owner.handleResponse(response, result, callback,
                    new SurveyListRetryCallback(this, callback));
        }
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        owner.notifyFailure(callback);
    }
}
