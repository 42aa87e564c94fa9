/*
 * Defers ConferenceSync.syncPrivacyPolicy behind a Runnable. The owner and callback are captured
 * once and reused unchanged on every run.
 */
package app.conference;

import app.network.auth.ResultCallback;

/**
 * Runnable that calls syncPrivacyPolicy on owner with the captured callback.
 */
public final class DeferredClearTask implements Runnable {
 public final ConferenceSync owner;
 public final ResultCallback callback;

 public DeferredClearTask(ConferenceSync owner, ResultCallback callback) {
  this.owner = owner;
  this.callback = callback;
 }

 @Override
 public final void run() {
  ConferenceSync owner = this.owner;
  ResultCallback callback = this.callback;
  owner.syncPrivacyPolicy(callback);
 }
}
