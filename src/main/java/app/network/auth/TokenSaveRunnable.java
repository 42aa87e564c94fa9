/*
 * Runs after a successful token response. It reads token and refresh_token from the JSON, writes
 * both to the client's preferences and the static cache, then runs the CallbackBundle's
 * successRunnable. If either key is missing, nothing is stored and an error with code 0 and no
 * body is reported instead.
 */
package app.network.auth;

import app.conference.ApiClient;
import app.model.Session;


import org.json.JSONException;
import org.json.JSONObject;

public final class TokenSaveRunnable implements Runnable {
    public final AuthResponseHandler client;
    public final JSONObject json;
    public final TokenCallback callback;

    public TokenSaveRunnable(AuthResponseHandler client, JSONObject json, TokenCallback callback) {
        this.client = client;
        this.json = json;
        this.callback = callback;
    }

    @Override
    public final void run() {
        AuthResponseHandler handler = this.client;
        JSONObject json = this.json;
        TokenCallback callback = this.callback;
        AuthApiClient apiClient = handler.client;
        Session session = new Session();
        try {
            //parse json
            session.accessToken = json.getString("token");
            session.refreshToken = json.getString("refresh_token");
        } catch (JSONException e) {
            e.printStackTrace();
            // Run directly rather than posted, but it posts onError itself, so the error still
            // arrives through mainHandler2.
            new PostResultRunnable(callback, new ApiClient.ApiResponse(0, null)).run();
            return;
        }
        //save tokens
        apiClient.preferences.putString("accessToken", session.accessToken);
        apiClient.preferences.putString("refreshToken", session.refreshToken);
        AuthApiClient.cachedTokens = session;
        //return to callback
        ((CallbackBundle) callback).successRunnable.run();
    }
}
