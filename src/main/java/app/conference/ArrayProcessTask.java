/*
 * Captures a ConferenceSync, a JSONArray and a ResultCallback so that syncHotels can be run later
 * as a plain Runnable. Because all three fields are final, repeated runs issue the identical call.
 */
package app.conference;

import org.json.JSONArray;

import app.network.auth.ResultCallback;

/**
 * Runnable that calls syncHotels on owner with the captured array and callback.
 */
public final class ArrayProcessTask implements Runnable {
 public final ConferenceSync owner;
 public final JSONArray array;
 public final ResultCallback callback;

 public ArrayProcessTask(ConferenceSync owner, JSONArray array, ResultCallback callback) {
  this.owner = owner;
  this.array = array;
  this.callback = callback;
 }

 @Override
 public final void run() {
  ConferenceSync owner = this.owner;
  JSONArray array = this.array;
  ResultCallback callback = this.callback;
  owner.syncHotels(array, callback);
 }
}
