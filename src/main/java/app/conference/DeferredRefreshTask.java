/*
 * Defers ConferenceSync.syncPartners behind a Runnable. The owner and callback are fixed at
 * construction and passed unchanged whenever run is called.
 */
package app.conference;

import app.network.auth.ResultCallback;

/**
 * Runnable that calls syncPartners on owner with the captured callback.
 */
public final class DeferredRefreshTask implements Runnable {
 public final ConferenceSync owner;
 public final ResultCallback callback;

 public DeferredRefreshTask(ConferenceSync owner, ResultCallback callback) {
  this.owner = owner;
  this.callback = callback;
 }

 @Override
 public final void run() {
  ConferenceSync owner = this.owner;
  ResultCallback callback = this.callback;
  owner.syncPartners(callback);
 }
}
