/*
 * OkHttp callback for a ConferenceSync request that parses the body before checking the status.
 * Success delivers the body to the listener. Any other status goes to handleResponse along with a
 * DeferredLoad built from this callback and listener. An I/O failure only notifies failure.
 */
package app.conference;

import app.network.auth.ResultCallback;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.json.JSONObject;

public class RegistrationCallback implements Callback {
    public final ConferenceSync owner;
    public final ResultCallback listener;

    public RegistrationCallback(ConferenceSync conferenceSync, ResultCallback callback) {
        this.owner = conferenceSync;
        this.listener = callback;
    }

    @Override
    public void onResponse(Call call, Response response) {
        JSONObject body = this.owner.readJson(response);
        if (response.isSuccessful()) {
            this.owner.deliverSuccess(this.listener, body);
        } else {
            ConferenceSync conferenceSync = this.owner;
            ResultCallback callback = this.listener;
            conferenceSync.handleResponse(response, body, callback, new DeferredLoad(this, callback));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        owner.notifyFailure(listener);
    }
}
