package app.conference;

import app.network.auth.ResultCallback;

/**
 * Runnable that calls fetchPrivacyPolicy on owner.this$0 with the captured callback.
 */
public final class DeferredClearTask implements Runnable {
 public final ConferenceSync.ClearOwner owner;
 public final ResultCallback callback;

 public DeferredClearTask(ConferenceSync.ClearOwner owner, ResultCallback callback) {
  this.owner = owner;
  this.callback = callback;
 }

 @Override
 public final void run() {
  ConferenceSync.ClearOwner owner = this.owner;
  ResultCallback callback = this.callback;
  owner.this$0.fetchPrivacyPolicy(callback);
 }
}
