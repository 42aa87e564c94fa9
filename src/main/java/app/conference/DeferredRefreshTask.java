package app.conference;

import app.network.auth.ResultCallback;

/**
 * Runnable that calls fetchPartners on owner.this$0 with the captured callback.
 */
public final class DeferredRefreshTask implements Runnable {
 public final ConferenceSync.QuestionsSyncOwner owner;
 public final ResultCallback callback;

 public DeferredRefreshTask(ConferenceSync.QuestionsSyncOwner owner, ResultCallback callback) {
  this.owner = owner;
  this.callback = callback;
 }

 @Override
 public final void run() {
  ConferenceSync.QuestionsSyncOwner owner = this.owner;
  ResultCallback callback = this.callback;
  owner.this$0.fetchPartners(callback);
 }
}
