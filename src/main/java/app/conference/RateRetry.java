/*
 * Holds one rateAgendaItem call as a Runnable. The constructor captures the ConferenceSync, agenda
 * id, rate, comment text and callback, and each run calls rateAgendaItem again with exactly those
 * values, so the repeated call carries the same rating and comment.
 */
package app.conference;

import app.network.auth.ResultCallback;

/**
 * Replays rateAgendaItem with the agenda id, rate, comment and callback captured here.
 */
public final class RateRetry implements Runnable {
    public final ConferenceSync owner;

    public final int agendaId;

    public final int rate;

    public final String message;

    public final ResultCallback callback;

    @java.lang.Override
    public final void run() {
        this.owner.rateAgendaItem(this.agendaId, this.rate, this.message, this.callback);
    }

    public RateRetry(ConferenceSync owner, int agendaId, int rate, String message, ResultCallback callback) {
        this.owner = owner;
        this.agendaId = agendaId;
        this.rate = rate;
        this.message = message;
        this.callback = callback;
    }
}
