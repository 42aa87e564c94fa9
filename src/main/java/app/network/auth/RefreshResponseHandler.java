package app.network.auth;

import j0.f;
import j0.i0_2;

import java.io.IOException;

import org.json.JSONObject;

public class RefreshResponseHandler implements j0.g {
    public final UserApi client;
    public final ResultCallback callback;

    public RefreshResponseHandler(UserApi client, ResultCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void a(f call, i0_2 response) {
        JSONObject json = client.readJson(response);
        if (response.f()) {
            client.notifySuccess(callback);
        } else {
            client.handleFailure(callback, client.parseResponse(response, json));
        }
    }

    @Override
    public void b(f call, IOException e) {
        client.notifyFailure(callback);
    }
}
