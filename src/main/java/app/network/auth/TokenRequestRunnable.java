/*
 * Wraps owner.verifySecurityCode(email, password, callback) in a Runnable so the call can be
 * scheduled with the values captured at construction.
 */
package app.network.auth;

public final class TokenRequestRunnable implements Runnable {
    public final UserApi owner;
    public final String email;
    public final String password;
    public final ResultCallback callback;

    public TokenRequestRunnable(UserApi owner, String email, String password, ResultCallback callback) {
        this.owner = owner;
        this.email = email;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public final void run() {
        owner.verifySecurityCode(email, password, callback);
    }
}
