/*
 * Routes a failed token response on mainHandler2 to the CallbackBundle. A 401 whose JSON text
 * contains "Bad credentials" clears the handler queue and schedules a logout. Any other failure is
 * posted to resultCallback.onError, so it arrives on a later pass of the main loop.
 */
package app.network.auth;

import app.conference.ApiClient;


import org.json.JSONObject;

public final class AuthFailureRunnable implements Runnable {
    public final AuthResponseHandler client;
    public final ApiClient.ApiResponse result;
    public final TokenCallback callback;
    public final JSONObject json;

    public AuthFailureRunnable(AuthResponseHandler client, ApiClient.ApiResponse result, TokenCallback callback, JSONObject json) {
        this.client = client;
        this.result = result;
        this.callback = callback;
        this.json = json;
    }

    @Override
    public final void run() {
        AuthResponseHandler handler = client;
        ApiClient.ApiResponse result = this.result;
        TokenCallback callback = this.callback;
        JSONObject json = this.json;
        if (result.body == null) {
            // callback must be a CallbackBundle, or this cast throws ClassCastException.
            CallbackBundle bundle = (CallbackBundle) callback;
            bundle.client.mainHandler2.post(() -> bundle.resultCallback.onError(result));
        } else if (result.code == 401 && json.toString().contains("Bad credentials")) {
            // The queue is cleared before the logout is posted, so the new LogoutRunnable is not
            // among the removed messages. For example, code 401 with "Bad credentials" logs out,
            // while 401 with other text, or 500, reports an error.
            handler.client.mainHandler2.removeCallbacksAndMessages(null);
            CallbackBundle bundle = (CallbackBundle) callback;
            bundle.client.mainHandler2.post(new LogoutRunnable(bundle));
        } else {
            CallbackBundle bundle = (CallbackBundle) callback;
            bundle.client.mainHandler2.post(() -> bundle.resultCallback.onError(result));
        }
    }

}
