package app.conference;

import java.io.IOException;

import org.json.JSONObject;

import app.network.auth.ResultCallback;

public class SurveyFetchCallback implements j0.g {
    public final SurveySync owner;
    public final ResultCallback<JSONObject> callback;

    public SurveyFetchCallback(SurveySync owner, ResultCallback<JSONObject> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * When response.f() holds, the body goes straight to the callback. Nothing is saved and
     * response.i is not checked.
     */
    @Override
    public void a(j0.f call, j0.i0_2 response) {
        final JSONObject result = owner.readJson(response);
        if (response.f()) {
            owner.deliverSuccess(callback, result);
        } else {
            owner.handleResponse(response, result, callback,
                    new SurveyFetchRetryCallback(this, callback));
        }
    }

    @Override
    public void b(j0.f call, IOException e) {
        owner.notifyFailure(callback);
    }
}
