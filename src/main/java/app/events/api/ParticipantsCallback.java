/*
 * Handles the HTTP reply for an event's participants. On success it syncs the "participants" array
 * through ConferenceSync and then reports the whole JSON body to the ResultCallback. On an error
 * status it defers to the client's handleResponse with a CloseTask, and a transport failure is
 * reported as a failure.
 */
package app.events.api;

import app.conference.ConferenceSync;
import app.network.auth.ResultCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback delivering the list of participants of an event
 * and passing it to {@link ConferenceSync}.
 */
public class ParticipantsCallback implements Callback {
  /**
   * Parent client instance
   */
  public final MeetingApi client;
  public final ResultCallback store;

  public ParticipantsCallback(MeetingApi client, ResultCallback store) {
    this.client = client;
    this.store = store;
  }

  @Override
  public void onResponse(Call call, Response response) {
    JSONObject data = client.readJson(response);
    if(response.isSuccessful()) {
      // optJSONArray yields null when the key is missing or is not an array, and that null is
      // passed on to syncUsers.
      JSONArray array = data.optJSONArray("participants");
      ConferenceSync.syncUsers(client, array);
      client.deliverSuccess(store, data);
    } else {
      client.handleResponse(response, data, store, new CloseTask(this, store));
    }
  }

  @Override
  public void onFailure(Call call, IOException e) {
    client.notifyFailure(store);
  }
}
