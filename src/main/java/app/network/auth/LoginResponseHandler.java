package app.network.auth;

import app.conference.ApiClient;

import app.core.base.model.Session;

import j0.f;
import j0.i0_2;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import pl.elnobex.mkonferencja.MKApp;

public class LoginResponseHandler implements j0.g {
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
    public void a(f call, i0_2 response) {
        JSONObject json = parent.readJson(response);
        if (response.f()) {
            response.toString();
            //save tokens
            Session session = new Session();
            try {
                //parse json
                session.accessToken = json.getString("token");
                session.refreshToken = json.getString("refresh_token");

                Objects.requireNonNull(MKApp.Companion);
                MKApp application = MKApp.instance;
                h0.v.b.l.c(application);
                AuthApiClient client = application.getAuthClient();
                //save tokens
                client.preferences.putString("accessToken", session.accessToken);
                client.preferences.putString("refreshToken", session.refreshToken);

                AuthApiClient.cachedTokens = session;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (silent || redirectTarget == null) {
                callback.onTokenReceived(session);
            } else {
                parent.fetchUser(new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        JSONObject object = (JSONObject) o;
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
            callback.onError(parent.parseResponse(response, json));
        }
    }

    @Override
    public void b(f call, IOException e) {
        ApiClient.ApiResponse response = new ApiClient.ApiResponse(0, null);
        parent.mainHandler.post(() -> callback.onError(response));
    }

}
