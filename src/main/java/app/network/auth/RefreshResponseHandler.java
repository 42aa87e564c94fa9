/*
 * Routes a UserApi HTTP result to its ResultCallback. Success calls notifyEmpty, an unsuccessful
 * status passes the parsed response to deliverResult, and a transport failure calls notifyFailure.
 */
package app.network.auth;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

public class RefreshResponseHandler implements okhttp3.Callback {
    public final UserApi client;
    public final ResultCallback callback;

    public RefreshResponseHandler(UserApi client, ResultCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The body is read on every response, but the JSON is used only on the error path.
        JSONObject json = client.readJson(response);
        if (response.isSuccessful()) {
            client.notifyEmpty(callback);
        } else {
            client.deliverResult(callback, client.parseResponse(response, json));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        client.notifyFailure(callback);
    }
}
