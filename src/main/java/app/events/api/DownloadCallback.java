package app.events.api;

import app.conference.ApiClient;
import app.network.auth.ResultCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

/**
 * OkHttp callback. Each outcome hands finalResultCallback to exactly one client method.
 */
public class DownloadCallback implements Callback {
    public final ApiClient client;
    public final ResultCallback finalResultCallback;
    public final int index;
    /** The last call answered, which the retry sends again. */
    public Call call;
    public DownloadCallback(ApiClient client, ResultCallback callback, int index) {
        this.client = client;
        finalResultCallback = callback;
        this.index = index;
    }
    @Override
    public void onResponse(Call call, Response response) {
        this.call = call;
        // Parsed before the branch, but only the handleResponse path uses it.
        JSONObject object = this.client.readJson(response);
        // When isSuccessful() is true the callback gets notifyEmpty and handleResponse is skipped.
        if (response.isSuccessful()) {
            this.client.notifyEmpty(finalResultCallback);
            return;
        }

        // Error response: let the client decide, with a retry of the same request
        this.client.handleResponse(response, object, finalResultCallback, new RetryTaskB(this, index, finalResultCallback));
    }
    @Override
    public void onFailure(Call call, IOException e) {
        this.client.notifyFailure(finalResultCallback);
    }
}
