package app.events.api;

import app.network.auth.ResultCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Callback for an agenda-group request. Success reports an empty result. Any other status goes to
 * handleResponse with an OpenTask for the same agendaGroupId.
 */
public class UpdateCallback implements Callback {

  public final MeetingApi client;
  public final ResultCallback store;
  public final int agendaGroupId;

  public UpdateCallback(MeetingApi client, ResultCallback store, int agendaGroupId) {
    this.client = client;
    this.store = store;
    this.agendaGroupId = agendaGroupId;
  }

  @Override
  public void onResponse(Call call, Response response) {
    JSONObject data = client.readJson(response);
    if(response.isSuccessful()) {
      // The parsed body is ignored on success; only the empty notification reaches the store.
      client.notifyEmpty(store);
    } else {
      client.handleResponse(response, data,
          store, new OpenTask(this, agendaGroupId, store));
    }
  }

  @Override
  public void onFailure(Call call, IOException e) {
    client.notifyFailure(store);
  }
}
