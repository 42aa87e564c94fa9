/*
 * Delivers an error response by posting resultCallback.onError to mainHandler2, so the error lands
 * on the main thread. The callback must be a CallbackBundle, or the cast throws.
 */
package app.network.auth;

import app.conference.ApiClient;

public final class PostResultRunnable implements Runnable {
    public final TokenCallback callback;
    public final ApiClient.ApiResponse result;

    public PostResultRunnable(TokenCallback callback, ApiClient.ApiResponse result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        TokenCallback callback = this.callback;
        ApiClient.ApiResponse result = this.result;
        CallbackBundle bundle = (CallbackBundle) callback;
        bundle.client.mainHandler2.post(() -> bundle.resultCallback.onError(result));
    }
}
