/*
 * OkHttp callback that reads the JSON body of every response. On a 2xx status it reports success
 * with no payload through notifyEmpty. Otherwise it turns the response and body into a result with
 * parseResponse and hands it to deliverResult. Transport failures go to notifyFailure.
 */
package app.network.auth;

import app.conference.ApiClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

public class EmptyCallback implements Callback {
    public final UserApi client;
    public final ResultCallback callback;

    @Override
    public void onResponse(Call call, Response response) {
        // The body is read before the status check because the error path needs it for
        // parseResponse.
        JSONObject body = client.readJson(response);
        if (response.isSuccessful()) {
            client.notifyEmpty(callback);
        } else {
            ApiClient api = client;
            api.deliverResult(callback, api.parseResponse(response, body));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        client.notifyFailure(callback);
    }

    public EmptyCallback(UserApi client, ResultCallback callback) {
        this.client = client;
        this.callback = callback;
    }
}
