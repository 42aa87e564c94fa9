/*
 * OkHttp callback that routes a response back through its ConferenceSync owner. A successful
 * status delivers the parsed body, any other status is turned into an ApiResponse by parseResponse
 * and passed to deliverResult, and an I/O failure only notifies failure.
 */
package app.conference;

import app.network.auth.ResultCallback;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.json.JSONObject;

public class ParsedResponseCallback implements Callback {
    public final ConferenceSync owner;
    public final ResultCallback listener;

    public ParsedResponseCallback(ConferenceSync conferenceSync, ResultCallback callback) {
        this.owner = conferenceSync;
        this.listener = callback;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The body is parsed before the status check so the error branch can use it too.
        JSONObject body = this.owner.readJson(response);
        if (response.isSuccessful()) {
            this.owner.deliverSuccess(this.listener, body);
            return;
        }
        ConferenceSync conferenceSync = this.owner;
        ApiClient.ApiResponse signal = conferenceSync.parseResponse(response, body);
        conferenceSync.deliverResult(this.listener, signal);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        owner.notifyFailure(listener);
    }
}
