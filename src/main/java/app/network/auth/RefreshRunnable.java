/*
 * Wraps owner.verifySecuredCode(email, password, callback) in a Runnable so it can be scheduled.
 * The values are fixed at construction and passed on unchanged.
 */
package app.network.auth;

public final class RefreshRunnable implements Runnable {
    public final UserApi owner;
    public final String email;
    public final String password;
    public final ResultCallback callback;

    public RefreshRunnable(UserApi owner, String email, String password, ResultCallback callback) {
        this.owner = owner;
        this.email = email;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public final void run() {
        owner.verifySecuredCode(email, password, callback);
    }
}
