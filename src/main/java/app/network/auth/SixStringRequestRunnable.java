/*
 * Captures five strings and a callback, and calls UserApi.registerDevice with them when run, so
 * the registration can be scheduled as a Runnable.
 */
package app.network.auth;

public final class SixStringRequestRunnable implements Runnable {
    public final UserApi owner;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    public final String fifth;
    public final ResultCallback callback;

    @Override
    public final void run() {
        this.owner.registerDevice(this.first, this.second, this.third, this.fourth, this.fifth, this.callback);
    }

    /**
     * Strings are stored in constructor order as first through fifth, and run forwards them in the
     * same positions, so argument order here decides what registerDevice receives.
     */
    public SixStringRequestRunnable(UserApi client, String first, String second, String third, String fourth, String fifth, ResultCallback callback) {
        this.owner = client;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.callback = callback;
    }
}
