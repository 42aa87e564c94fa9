/*
 * Receives the HTTP outcome of a token request and hands each case to a runnable on mainHandler2,
 * whose looper is the main one. A successful response goes to TokenSaveRunnable, and an
 * unsuccessful one goes to AuthFailureRunnable with the parsed response. A transport failure goes
 * to PostResultRunnable with code 0 and no body. Both callbacks clear refreshInProgress first.
 */
package app.network.auth;

import app.conference.ApiClient;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

public class AuthResponseHandler implements okhttp3.Callback {
    public final AuthApiClient client;
    public final TokenCallback callback;

    public AuthResponseHandler(AuthApiClient client, TokenCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Cleared before the body is read, so the flag resets even if reading fails.
        AuthApiClient.refreshInProgress = false;
        JSONObject json = client.readJson(response);
        if (response.isSuccessful()) {
            //save tokens
            client.mainHandler2.post(new TokenSaveRunnable(this, json, callback));
        } else {
            //failure callback
            ApiClient.ApiResponse result = client.parseResponse(response, json);
            client.mainHandler2.post(new AuthFailureRunnable(this, result, callback, json));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AuthApiClient.refreshInProgress = false;
        ApiClient.ApiResponse result = new ApiClient.ApiResponse(0, null);
        client.mainHandler2.post(new PostResultRunnable(callback, result));
    }
}
