package app.conference;

import app.network.auth.ResultCallback;

/**
 * Runnable that calls fetchMapPlans on owner.this$0 with the captured callback.
 */
public final class DeferredCallbackTask implements Runnable {
 public final ConferenceSync.SurveySyncOwner owner;
 public final ResultCallback callback;

 public DeferredCallbackTask(ConferenceSync.SurveySyncOwner owner, ResultCallback callback) {
  this.owner = owner;
  this.callback = callback;
 }

 @Override
 public final void run() {
  ConferenceSync.SurveySyncOwner owner = this.owner;
  ResultCallback callback = this.callback;
  owner.this$0.fetchMapPlans(callback);
 }
}
