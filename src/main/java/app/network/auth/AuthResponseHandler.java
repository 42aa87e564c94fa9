package app.network.auth;

import app.conference.ApiClient;

import j0.f;
import j0.i0_2;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONObject;

public class AuthResponseHandler implements j0.g {
    public final AuthApiClient client;
    public final TokenCallback callback;

    public AuthResponseHandler(AuthApiClient client, TokenCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void a(f call, i0_2 response) {
        AuthApiClient.refreshInProgress = false;
        JSONObject json = client.readJson(response);
        if (response.f()) {
            //save tokens
            Objects.requireNonNull(client);
            client.mainHandler2.post(new TokenSaveRunnable(this, json, callback));
        } else {
            //failure callback
            ApiClient.ApiResponse result = client.parseResponse(response, json);
            client.mainHandler2.post(new AuthFailureRunnable(this, result, callback, json));
        }
    }

    @Override
    public void b(f call, IOException e) {
        AuthApiClient.refreshInProgress = false;
        ApiClient.ApiResponse result = new ApiClient.ApiResponse(0, null);
        client.mainHandler2.post(new PostResultRunnable(callback, result));
    }
}
