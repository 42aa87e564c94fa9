/*
 * Holds one loadRegistrationData call as a Runnable. The RegistrationClient and listener are fixed
 * at construction, and each run calls loadRegistrationData again with that listener.
 */
package app.conference;

import app.network.auth.ResultCallback;

/**
 * Repeats loadRegistrationData with the same listener.
 */
public final class LoadRegistrationDataTask implements Runnable {
    public final RegistrationClient owner;
    public final ResultCallback listener;

    public LoadRegistrationDataTask(RegistrationClient owner, ResultCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.owner.loadRegistrationData(this.listener);
    }
}
