package app.network.auth;

import app.conference.ApiClient;
import app.model.Session;

import app.utils.AppUtils;

import org.json.JSONObject;

public class UserInfoCallback implements ResultCallback<JSONObject> {
    public final LoginResponseHandler owner;
    public final Session session;

    public UserInfoCallback(LoginResponseHandler owner, Session session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onSuccess(JSONObject object) {
        //hand the saved tokens to the login callback
        owner.callback.onTokenReceived(session);
    }

    @Override
    public void onError(ApiClient.ApiResponse result) {
        //an access_denied error is reported, anything else still counts as logged in
        if (result.body != null && AppUtils.optString(result.body, "error").compareTo("access_denied") == 0) {
            owner.callback.onError(result);
        } else {
            owner.callback.onTokenReceived(session);
        }
    }
}
