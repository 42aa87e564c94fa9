/*
 * Handles the reply to an update request for one agenda group. A success status is reported to the
 * ResultCallback with no data. An error status goes to the client's handleResponse together with
 * an OpenTaskJ built from this callback, the group id and the same ResultCallback. A transport
 * failure is reported as a failure.
 */
package app.events.api;

import app.conference.ApiClient;
import app.network.auth.ResultCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

public class UpdateCallback implements Callback {

  public final ApiClient client;
  /** The last call answered, which the retry sends again. */
  public Call call;
  public final ResultCallback store;
  public final int agendaGroupId;

  public UpdateCallback(ApiClient client, ResultCallback store, int agendaGroupId) {
    this.client = client;
    this.store = store;
    this.agendaGroupId = agendaGroupId;
  }

  @Override
  public void onResponse(Call call, Response response) {
    // Stored on every response, success or not, so the field holds the most recently answered
    // call.
    this.call = call;
    JSONObject data = client.readJson(response);
    if(response.isSuccessful()) {
      client.notifyEmpty(store);
    } else {
      client.handleResponse(response, data,
          store, new OpenTaskJ(this, agendaGroupId, store));
    }
  }

  @Override
  public void onFailure(Call call, IOException e) {
    client.notifyFailure(store);
  }
}
