package app.conference;

import org.json.JSONObject;

import app.network.auth.ResultCallback;

/**
 * Callback that ignores both outcomes. The config argument is not kept.
 */
public class NoOpResultHandler implements ResultCallback <JSONObject>{

    public NoOpResultHandler(AppConfig config) {
    }


    @Override
    public void onSuccess(JSONObject result) {
        // Do nothing with the result
    }

    @Override
    public void onError(ApiClient.ApiResponse response) {
        // Do nothing on an error
    }
}
