package app.conference;

import org.json.JSONArray;

import app.network.auth.ResultCallback;

public final class ArrayLoadTask implements Runnable {
 public final ConferenceSync.ArrayLoadOwner owner;
 public final JSONArray array;
 public final ResultCallback callback;

 public ArrayLoadTask(ConferenceSync.ArrayLoadOwner owner, JSONArray array, ResultCallback callback) {
  this.owner = owner;
  this.array = array;
  this.callback = callback;
 }

 @Override
 public final void run() {
  ConferenceSync.ArrayLoadOwner owner = this.owner;
  JSONArray array = this.array;
  ResultCallback callback = this.callback;
  owner.this$0.fetchMaterials(array, callback);
 }
}
