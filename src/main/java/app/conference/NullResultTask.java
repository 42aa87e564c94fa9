/*
 * Runs the captured callback's onSuccess with null, so a completion that carries no result can be
 * posted as a Runnable.
 */
package app.conference;

import app.network.auth.ResultCallback;

public final class NullResultTask implements Runnable {
 public final ResultCallback callback;

 public NullResultTask(ResultCallback callback) {
  this.callback = callback;
 }

 @Override
 public final void run() {
  this.callback.onSuccess(null);
 }
}
