/*
 * Wraps a deferred call to ConferenceSync.syncParticipants. The owner and callback are captured
 * once and reused on each run.
 */
package app.conference;

import app.network.auth.ResultCallback;

public final class DeferredRefreshTask2 implements Runnable {
 public final ConferenceSync owner;
 public final ResultCallback callback;

 public DeferredRefreshTask2(ConferenceSync owner, ResultCallback callback) {
  this.owner = owner;
  this.callback = callback;
 }

 @Override
 public final void run() {
  ConferenceSync owner = this.owner;
  ResultCallback callback = this.callback;
  owner.syncParticipants(callback);
 }
}
