/*
 * Wraps owner.submitEmptyUserUpdate(callback) in a Runnable so it can be posted, and the callback
 * receives that call's outcome.
 */
package app.network.auth;

public final class LoginRunnable implements Runnable {
    public final UserApi owner;
    public final ResultCallback callback;

    public LoginRunnable(UserApi owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        owner.submitEmptyUserUpdate(callback);
    }
}
