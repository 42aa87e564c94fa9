/*
 * Captures a UserApi and a callback, and calls fetchUserWithTags with that callback when run, so
 * the fetch can be scheduled as a Runnable.
 */
package app.network.auth;

public final class CompleteRunnable implements Runnable {
    public final UserApi owner;
    public final ResultCallback callback;

    @Override
    public final void run() {
        this.owner.fetchUserWithTags(this.callback);
    }

    public CompleteRunnable(UserApi client, ResultCallback callback) {
        this.owner = client;
        this.callback = callback;
    }
}
