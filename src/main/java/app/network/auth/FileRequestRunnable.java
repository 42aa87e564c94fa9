/*
 * Captures a user, a file, two flags and a callback, and calls UserApi.updateProfile with them
 * when run, so the profile update can be scheduled as a Runnable.
 */
package app.network.auth;

import app.model.User;

import java.io.File;

public final class FileRequestRunnable implements Runnable {
    public final UserApi owner;
    public final ResultCallback callback;
    public final User requestBody;
    public final File file;
    public final boolean flagOne;
    public final boolean flagTwo;

    @Override
    public final void run() {
        // Unlike the other runnables here, this one passes the callback as the first argument,
        // followed by the user, the file and the two flags in constructor order.
        this.owner.updateProfile(this.callback, this.requestBody, this.file, this.flagOne, this.flagTwo);
    }

    public FileRequestRunnable(UserApi client, ResultCallback callback, User user, File file, boolean flagOne, boolean flagTwo) {
        this.owner = client;
        this.callback = callback;
        this.requestBody = user;
        this.file = file;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }
}
