/*
 * Extends ApiClient with token storage. Login tokens live in encrypted preferences and in a
 * process-wide static cache that getTokens fills when it is first needed. Because cachedTokens is
 * static, every AuthApiClient instance shares it, and once it is set, preferences are not read
 * again until it is cleared.
 */
package app.network.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.conference.ApiClient;
import app.conference.EncryptedPrefs;

import app.model.Session;

public class AuthApiClient extends ApiClient {

    //saved login tokens
    public static Session cachedTokens;
    //cleared whenever a token response arrives
    public static boolean refreshInProgress;

    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());
    public final EncryptedPrefs preferences;

    public AuthApiClient(Context context) {
        super(context);
        preferences = new EncryptedPrefs("global", true);
    }

    //returns the cached tokens, loading them from preferences when nothing is cached
    public Session getTokens() {
        Session cached = cachedTokens;
        if (cached != null) {
            return cached;
        } else {
            //pull tokens from prefs
            Session session = new Session();
            session.accessToken = preferences.getString("accessToken", "");
            session.refreshToken = preferences.getString("refreshToken", "");
            // A missing or empty access token counts as logged out, whatever the refresh token
            // holds. The cache stays null, so the next call rereads preferences.
            if (TextUtils.isEmpty(session.accessToken)) {
                cachedTokens = null;
                return null;
            } else {
                cachedTokens = session;
                return session;
            }
        }
    }
}
