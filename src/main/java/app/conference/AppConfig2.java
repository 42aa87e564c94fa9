/*
 * Holds the server URLs, API version, language and current conference id. initialize builds
 * baseUrl from the host and picks "1/secured" or "1" from the UserApi login state. It sets the
 * conference URLs only when an id is given and clears them otherwise. isComplete requires all five
 * URLs to contain https, and ensureConfigured asks the app to initialize when they don't.
 */
package app.conference;

import android.content.Context;

import app.network.auth.UserApi;
import pl.elnobex.mkonferencja.MKApp;

public class AppConfig2 {
  public String apiVersion = "1";
  public String language;
  public String conferenceId;
  public String baseUrl;
  public String apiUrl;
  public String userUrl;
  public String apiBaseUrl;
  public String securedUserUrl;

  public final void ensureConfigured() {
    if (!isComplete()) {
      MKApp.getInstance().initialize();
    }
  }

  public final String getDomain() {
    return host("conference.example");
  }

  /**
   * The host (with its port) that stands for codeHost: the setting "events.server" (a system
   * property, e.g. 127.0.0.1:8443), when set, replaces every server host; else codeHost itself.
   */
  public static String host(String codeHost) {
    return System.getProperty("events.server", codeHost);
  }

  public String resolveBaseUrl(String apiVersion) {
    return "https://" + getDomain();
  }

  public boolean isComplete() {
    // After initialize with a null conference id, apiUrl and userUrl are null, so this returns
    // false.
    return baseUrl != null && baseUrl.contains("https://")
      && apiUrl != null && apiUrl.contains("https://")
      && userUrl != null && userUrl.contains("https://")
      && apiBaseUrl != null && apiBaseUrl.contains("https://")
      && securedUserUrl != null && securedUserUrl.contains("https://");
  }

  public void updateApiVersion(Context ctx) {
    if (new UserApi(ctx).isLoggedIn()) {
      apiVersion = "1/secured";
    } else {
      this.apiVersion = "1";
    }
  }

  public void initialize(Context ctx, String apiVersion, String conferenceId) {
    baseUrl = resolveBaseUrl(apiVersion);

    UserApi userApi = new UserApi(ctx);

    updateApiVersion(ctx);

    if (conferenceId != null) {
      if (userApi.isLoggedIn()) {
        this.apiVersion = "1/secured";
      } else {
        this.apiVersion = "1";
      }

      apiUrl = baseUrl + "/api/" + this.apiVersion + "/" + conferenceId;
      userUrl = baseUrl + "/api/1/secured/user/" + conferenceId;
      this.conferenceId = conferenceId;

      MKApp app = MKApp.getInstance();
      AppConfig config = app.getConferenceConfig(conferenceId);
      if (config != null) {
        // The language changes only when a saved conference config exists; otherwise the previous
        // value stays.
        language = config.getSavedLanguage();
      }
    } else {
      this.conferenceId = null;

      apiUrl = null;
      userUrl = null;
    }

    // Built after both branches, so it exists even without a conference and follows the
    // login-based apiVersion.
    apiBaseUrl = baseUrl + "/api/" + this.apiVersion;
    securedUserUrl = baseUrl + "/api/1/secured/user";
  }
}
