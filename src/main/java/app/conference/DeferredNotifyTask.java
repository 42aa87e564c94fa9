package app.conference;

import app.network.auth.ResultCallback;

/**
 * Runnable that calls loadConfig on owner.this$0 with the captured callback.
 */
public final class DeferredNotifyTask implements Runnable {
 public final AppConfig.ResponseParserCallback owner;
 public final ResultCallback callback;

 public DeferredNotifyTask(AppConfig.ResponseParserCallback owner, ResultCallback callback) {
  this.owner = owner;
  this.callback = callback;
 }

 @Override
 public final void run() {
  AppConfig.ResponseParserCallback owner = this.owner;
  ResultCallback callback = this.callback;
  owner.this$0.loadConfig(callback);
 }
}
