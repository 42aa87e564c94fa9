/*
 * When run, reports success with a null result to the held callback; a null callback would throw
 * there.
 */
package app.network.auth;

public final class NullCallbackRunnable implements Runnable {
    public final ResultCallback callback;

    @Override
    public final void run() {
        this.callback.onSuccess(null);
    }

    public NullCallbackRunnable(ResultCallback callback) {
        this.callback = callback;
    }
}
