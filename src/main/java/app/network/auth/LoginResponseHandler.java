/*
 * Handles the login HTTP response. On success it parses the token pair, stores it in the
 * application's AuthApiClient preferences and in the static cache, then reports to the
 * AuthCallback. A silent login, or one without redirectTarget, ends with onTokenReceived.
 * Otherwise the user is fetched first, and its reply decides whether an empty user update runs
 * before the tokens are reported. Parse errors, unsuccessful responses and transport failures all
 * reach onError, the last with code 0 and no body.
 */
package app.network.auth;

import app.conference.ApiClient;

import app.model.Session;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.elnobex.mkonferencja.MKApp;

public class LoginResponseHandler implements okhttp3.Callback {
    public final UserApi parent;
    public final AuthCallback callback;
    public final boolean silent;
    public final String redirectTarget;

    public LoginResponseHandler(UserApi parent, AuthCallback callback, boolean silent, String redirectTarget) {
        this.parent = parent;
        this.callback = callback;
        this.silent = silent;
        this.redirectTarget = redirectTarget;
    }

    @Override
    public void onResponse(Call call, Response response) {
        JSONObject json = parent.readJson(response);
        if (response.isSuccessful()) {
            response.toString();
            //save tokens
            Session session = new Session();
            try {
                //parse json
                session.accessToken = json.getString("token");
                session.refreshToken = json.getString("refresh_token");

                MKApp application = MKApp.getInstance();
                AuthApiClient client = application.getAuthApi();
                //save tokens
                client.preferences.putString("accessToken", session.accessToken);
                client.preferences.putString("refreshToken", session.refreshToken);

                AuthApiClient.cachedTokens = session;
            } catch (JSONException e) {
                e.printStackTrace();
                // A response lacking token or refresh_token is reported as an error and nothing is
                // saved, because both reads come before the writes.
                parent.mainHandler.post(() -> callback.onError(parent.parseResponse(response, json)));
                return;
            }
            if (silent || redirectTarget == null) {
                parent.mainHandler.post(() -> callback.onTokenReceived(session));
            } else {
                parent.fetchUserWithTags(new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        JSONObject object = (JSONObject) o;
                        // The check runs on the whole JSON text, so any key or value containing
                        // "user", such as a "username" field, takes the update path.
                        if (object.toString().contains("user")) {
                            parent.submitEmptyUserUpdate(new UserInfoCallback(LoginResponseHandler.this, session));
                        } else {
                            callback.onSuccess(object);
                        }
                    }

                    @Override
                    public void onError(ApiClient.ApiResponse result) {
                        callback.onError(result);
                    }
                });
            }
        } else {
            parent.mainHandler.post(() -> callback.onError(parent.parseResponse(response, json)));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ApiClient.ApiResponse response = new ApiClient.ApiResponse(0, null);
        parent.mainHandler.post(() -> callback.onError(response));
    }

}
