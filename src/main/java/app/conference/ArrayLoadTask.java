/*
 * Wraps a deferred call to ConferenceSync.syncMaterials. The owner, array and callback are fixed
 * at construction and passed unchanged each time run is invoked.
 */
package app.conference;

import org.json.JSONArray;

import app.network.auth.ResultCallback;

public final class ArrayLoadTask implements Runnable {
 public final ConferenceSync owner;
 public final JSONArray array;
 public final ResultCallback callback;

 public ArrayLoadTask(ConferenceSync owner, JSONArray array, ResultCallback callback) {
  this.owner = owner;
  this.array = array;
  this.callback = callback;
 }

 @Override
 public final void run() {
  ConferenceSync owner = this.owner;
  JSONArray array = this.array;
  ResultCallback callback = this.callback;
  owner.syncMaterials(array, callback);
 }
}
