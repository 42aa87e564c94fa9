package app.conference;

import app.network.auth.ResultCallback;

/**
 * Runnable that calls fetchConference on the owner's sync with the listener stored at construction
 * time.
 */
public final class ProfileDispatchTask implements Runnable {
    public final ConferenceSync.Conference owner;
    public final ResultCallback listener;

    public ProfileDispatchTask(ConferenceSync.Conference owner, ResultCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ConferenceSync.Conference conference = this.owner;
        ResultCallback listener = this.listener;
        conference.sync.fetchConference(listener);
    }
}
