package app.conference;

import org.json.JSONArray;

import app.network.auth.ResultCallback;

/**
 * Runnable that calls fetchNotifications on owner.this$0 with the captured array and callback.
 */
public final class ArrayCallTask implements Runnable {
 public final ConferenceSync.AnswersSyncOwner owner;
 public final JSONArray array;
 public final ResultCallback callback;

 public ArrayCallTask(ConferenceSync.AnswersSyncOwner owner, JSONArray array, ResultCallback callback) {
  this.owner = owner;
  this.array = array;
  this.callback = callback;
 }

 @Override
 public final void run() {
  ConferenceSync.AnswersSyncOwner owner = this.owner;
  JSONArray array = this.array;
  ResultCallback callback = this.callback;
  owner.this$0.fetchNotifications(array, callback);
 }
}
