/*
 * Holds one askQuestion call as a Runnable. The constructor captures the ConferenceSync and the
 * call's arguments, and each run calls askQuestion again with exactly those values, handing on the
 * same callback.
 */
package app.conference;

import app.network.auth.ResultCallback;

/**
 * Replays askQuestion with the agenda id, question text and callback captured here.
 */
public final class AgendaQuestionRetry implements Runnable {
    public final ConferenceSync owner;

    public final int agendaId;

    public final String question;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.askQuestion(this.agendaId, this.question, this.callback);
    }

    public AgendaQuestionRetry(ConferenceSync owner, int agendaId, String question, ResultCallback callback) {
        this.owner = owner;
        this.agendaId = agendaId;
        this.question = question;
        this.callback = callback;
    }
}
