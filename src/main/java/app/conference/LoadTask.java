package app.conference;

import app.network.auth.ResultCallback;

/**
 * Runnable that calls syncPhotos on the owner's sync with the stored listener when run.
 */
public final class LoadTask implements Runnable {
    public final ConferenceSync owner;
    public final ResultCallback listener;

    public LoadTask(ConferenceSync photos, ResultCallback listener) {
        this.owner = photos;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ConferenceSync photos = this.owner;
        ResultCallback listener = this.listener;
        photos.syncPhotos(listener);
    }
}
