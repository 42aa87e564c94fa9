package app.conference;

import app.network.auth.ResultCallback;

/**
 * Runnable that calls syncConference on the owner's sync with the listener stored at construction
 * time.
 */
public final class ProfileDispatchTask implements Runnable {
    public final ConferenceSync owner;
    public final ResultCallback listener;

    public ProfileDispatchTask(ConferenceSync owner, ResultCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ConferenceSync conference = this.owner;
        ResultCallback listener = this.listener;
        conference.syncConference(listener);
    }
}
