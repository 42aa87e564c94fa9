/*
 * Captures three strings and a callback, and calls UserApi.changePassword with them when run, so
 * the request can be scheduled as a Runnable.
 */
package app.network.auth;

public final class ThreeStringRequestRunnable implements Runnable {
    public final UserApi owner;
    public final String first;
    public final String second;
    public final String third;
    public final ResultCallback callback;

    @Override
    public final void run() {
        this.owner.changePassword(this.first, this.second, this.third, this.callback);
    }

    /**
     * Strings are stored as first, second and third in constructor order, and run passes them to
     * changePassword in those same positions.
     */
    public ThreeStringRequestRunnable(UserApi client, String first, String second, String third, ResultCallback callback) {
        this.owner = client;
        this.first = first;
        this.second = second;
        this.third = third;
        this.callback = callback;
    }
}
