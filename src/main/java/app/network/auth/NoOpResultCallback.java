/*
 * A ResultCallback that ignores both success and error, so passing it discards the request's
 * outcome.
 */
package app.network.auth;

import app.conference.ApiClient;

import org.json.JSONObject;

public class NoOpResultCallback implements ResultCallback<JSONObject> {
    public NoOpResultCallback(UserApi api) {
    }

    @Override
    public void onSuccess(JSONObject object) {
    }

    @Override
    public void onError(ApiClient.ApiResponse result) {
    }
}
