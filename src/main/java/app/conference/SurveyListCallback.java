package app.conference;

import java.io.IOException;

import org.json.JSONObject;

import app.network.auth.ResultCallback;

public class SurveyListCallback implements j0.g {
    public final SurveySync owner;
    public final ResultCallback<JSONObject> callback;

    public SurveyListCallback(SurveySync owner, ResultCallback<JSONObject> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * Same handling as the inline callback in fetchSurveys. When response.f() holds, only
     * response.i of 200 saves the body; otherwise null is delivered.
     */
    @Override
    public void a(j0.f call, j0.i0_2 response) {
        JSONObject result = owner.readJson(response);
        if (response.f()) {
            if (response.i == 200) {
                owner.saveSurveys(result);
            } else {
                result = null;
            }
            owner.deliverSuccess(callback, result);
        } else {
            owner.handleResponse(response, result, callback,
                    new SurveyListRetryCallback(this, callback));
        }
    }

    @Override
    public void b(j0.f call, IOException e) {
        owner.notifyFailure(callback);
    }
}
