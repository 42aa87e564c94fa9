/*
 * Binds a ConferenceSync, a JSONArray and a ResultCallback into a Runnable so that
 * syncNotifications can be invoked later by whatever runs it. The fields are final, so every run
 * repeats the same call with the same arguments.
 */
package app.conference;

import org.json.JSONArray;

import app.network.auth.ResultCallback;

/**
 * Runnable that calls syncNotifications on owner with the captured array and callback.
 */
public final class ArrayCallTask implements Runnable {
 public final ConferenceSync owner;
 public final JSONArray array;
 public final ResultCallback callback;

 public ArrayCallTask(ConferenceSync owner, JSONArray array, ResultCallback callback) {
  this.owner = owner;
  this.array = array;
  this.callback = callback;
 }

 @Override
 public final void run() {
  ConferenceSync owner = this.owner;
  JSONArray array = this.array;
  ResultCallback callback = this.callback;
  owner.syncNotifications(array, callback);
 }
}
