/*
 * Receives login outcomes: saved tokens, a JSON result, or an error response.
 */
package app.network.auth;

import app.conference.ApiClient;
import app.model.Session;

import org.json.JSONObject;

public interface AuthCallback {
    void onTokenReceived(Session tokens);
    void onSuccess(JSONObject json);
    void onError(ApiClient.ApiResponse result);
}
