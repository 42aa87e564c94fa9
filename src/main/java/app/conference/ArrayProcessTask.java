package app.conference;

import org.json.JSONArray;

import app.network.auth.ResultCallback;

/**
 * Runnable that calls fetchHotels on owner.this$0 with the captured array and callback.
 */
public final class ArrayProcessTask implements Runnable {
 public final ConferenceSync.SurveysArraySyncOwner owner;
 public final JSONArray array;
 public final ResultCallback callback;

 public ArrayProcessTask(ConferenceSync.SurveysArraySyncOwner owner, JSONArray array, ResultCallback callback) {
  this.owner = owner;
  this.array = array;
  this.callback = callback;
 }

 @Override
 public final void run() {
  ConferenceSync.SurveysArraySyncOwner owner = this.owner;
  JSONArray array = this.array;
  ResultCallback callback = this.callback;
  owner.this$0.fetchHotels(array, callback);
 }
}
