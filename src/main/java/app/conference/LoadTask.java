package app.conference;

import app.network.auth.ResultCallback;

/**
 * Runnable that calls fetchPhotos on the owner's sync with the stored listener when run.
 */
public final class LoadTask implements Runnable {
    public final ConferenceSync.Photos owner;
    public final ResultCallback listener;

    public LoadTask(ConferenceSync.Photos photos, ResultCallback listener) {
        this.owner = photos;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ConferenceSync.Photos photos = this.owner;
        ResultCallback listener = this.listener;
        photos.sync.fetchPhotos(listener);
    }
}
