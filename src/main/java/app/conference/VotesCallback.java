/*
 * OkHttp callback for a votes request made through ConferenceSync. On success it saves the
 * my_votes array, when the body has one, as JSON text under the myVotes key of the app config
 * store, then delivers the whole body. Other statuses go to handleResponse with a
 * VotesDispatchTask, and an I/O failure only notifies failure.
 */
package app.conference;

import app.network.auth.ResultCallback;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.elnobex.mkonferencja.MKApp;

public class VotesCallback implements Callback {
    public final ConferenceSync owner;
    public final ResultCallback listener;

    public VotesCallback(ConferenceSync conferenceSync, ResultCallback callback) {
        this.owner = conferenceSync;
        this.listener = callback;
    }

    @Override
    public void onResponse(Call call, Response response) {
        JSONObject body = this.owner.readJson(response);
        if (response.isSuccessful()) {
            JSONArray arr = body.optJSONArray("my_votes");
            // A body without a my_votes array leaves the stored value unchanged, and the body is
            // still delivered.
            if (arr != null) {
                MKApp app = MKApp.getInstance();
                AppConfig config = app.getAppConfig();
                String str = arr.toString();
                config.configStore.saveString("myVotes", str);
            }
            this.owner.deliverSuccess(this.listener, body);
            return;
        }
        ConferenceSync conferenceSync = this.owner;
        ResultCallback callback = this.listener;
        VotesDispatchTask task = new VotesDispatchTask(this, callback);
        conferenceSync.handleResponse(response, body, callback, task);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        owner.notifyFailure(listener);
    }
}
