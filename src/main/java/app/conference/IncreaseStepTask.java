/*
 * Holds one increaseStep call as a Runnable. The RegistrationClient, token and listener are fixed
 * at construction, and each run calls increaseStep again with that token and listener.
 */
package app.conference;

import app.network.auth.ResultCallback;

/**
 * Repeats increaseStep with the same token and listener.
 */
public final class IncreaseStepTask implements Runnable {
    public final RegistrationClient owner;
    public final String token;
    public final ResultCallback listener;

    public IncreaseStepTask(RegistrationClient owner, String token, ResultCallback listener) {
        this.owner = owner;
        this.token = token;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.owner.increaseStep(this.token, this.listener);
    }
}
