/*
 * Captures one string and a callback, and calls UserApi.forcePasswordChange with them when run, so
 * the request can be scheduled as a Runnable.
 */
package app.network.auth;

public final class StringRequestRunnable implements Runnable {
    public final UserApi owner;
    public final String value;
    public final ResultCallback callback;

    @Override
    public final void run() {
        this.owner.forcePasswordChange(this.value, this.callback);
    }

    /**
     * The requestBody argument is stored as value and forwarded unchanged.
     */
    public StringRequestRunnable(UserApi client, String requestBody, ResultCallback callback) {
        this.owner = client;
        this.value = requestBody;
        this.callback = callback;
    }
}
