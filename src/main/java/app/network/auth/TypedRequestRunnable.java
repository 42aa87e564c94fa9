/*
 * Captures an int, a string and a callback, and calls UserApi.requestPasswordReset with them when
 * run, so the request can be scheduled as a Runnable.
 */
package app.network.auth;

public final class TypedRequestRunnable implements Runnable {
    public final UserApi owner;
    public final int typeId;
    public final String name;
    public final ResultCallback callback;

    @Override
    public final void run() {
        this.owner.requestPasswordReset(this.typeId, this.name, this.callback);
    }

    /**
     * The multipart argument becomes typeId and requestBody becomes name, and both are forwarded
     * in that order.
     */
    public TypedRequestRunnable(UserApi client, int multipart, String requestBody, ResultCallback callback) {
        this.owner = client;
        this.typeId = multipart;
        this.name = requestBody;
        this.callback = callback;
    }
}
