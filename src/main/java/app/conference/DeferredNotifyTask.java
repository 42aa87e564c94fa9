package app.conference;

import app.network.auth.ResultCallback;

/**
 * Runnable that calls fetchConfig on owner with the captured callback.
 */
public final class DeferredNotifyTask implements Runnable {
 public final AppConfig owner;
 public final ResultCallback callback;

 public DeferredNotifyTask(AppConfig owner, ResultCallback callback) {
  this.owner = owner;
  this.callback = callback;
 }

 @Override
 public final void run() {
  AppConfig owner = this.owner;
  ResultCallback callback = this.callback;
  owner.fetchConfig(callback);
 }
}
