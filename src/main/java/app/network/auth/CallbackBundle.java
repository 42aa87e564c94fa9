/*
 * Holds the client whose mainHandler2 schedules results, the runnable run after tokens are saved,
 * and the error receiver.
 */
package app.network.auth;

public class CallbackBundle implements TokenCallback {
    public final AuthApiClient client;
    public final Runnable successRunnable;
    public final ResultCallback resultCallback;

    public CallbackBundle(AuthApiClient client, Runnable successRunnable, ResultCallback resultCallback) {
        this.client = client;
        this.successRunnable = successRunnable;
        this.resultCallback = resultCallback;
    }
}
