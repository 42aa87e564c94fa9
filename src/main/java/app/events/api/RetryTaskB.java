package app.events.api;

import app.model.Session;
import app.network.auth.ResultCallback;
import okhttp3.Request;
import pl.elnobex.mkonferencja.MKApp;

/**
 * DownloadCallback passes this as the retry task. After the token refresh it sends the same
 * request again with the new access token, answered by the same DownloadCallback.
 */
public final class RetryTaskB implements Runnable {
    public final DownloadCallback owner;
    public final int index;
    public final ResultCallback item;
    public RetryTaskB(DownloadCallback owner, int index, ResultCallback item) {
        this.owner = owner;
        this.index = index;
        this.item = item;
    }

    @Override
    public final void run() {
        Session session = MKApp.getInstance().getAuthApi().getTokens();
        Request request = owner.call.request().newBuilder()
                .header("Authorization", "Bearer " + (session != null ? session.accessToken : ""))
                .build();
        owner.client.httpClient.newCall(request).enqueue(owner);
    }
}
