package app.conference;

import android.content.Context;

import app.network.auth.UserApi;
import pl.elnobex.mkonferencja.MKApp;

public class AppConfig2 {
  public String apiVersion = "1";
  public String language;
  public String userId;
  public String baseUrl;
  public String userApiUrl;
  public String userUrl;
  public String apiBaseUrl;
  public String securedUserUrl;

  public final void ensureConfigured() {
    if (!isComplete()) {
      MKApp.Companion.getInstance().initialize();
    }
  }

  public final String getDomain() {
    return "conference.example";
  }

  public String resolveBaseUrl(String apiVersion) {
    return "https://" + getDomain();
  }

  public boolean isComplete() {
    return baseUrl != null && baseUrl.contains("https://")
      && userApiUrl != null && userApiUrl.contains("https://")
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

  public void initialize(Context ctx, String apiVersion, String userId) {
    baseUrl = resolveBaseUrl(apiVersion);

    UserApi userApi = new UserApi(ctx);

    updateApiVersion(ctx);

    if (userId != null) {
      if (userApi.isLoggedIn()) {
        this.apiVersion = "1/secured";
      } else {
        this.apiVersion = "1";
      }

      userApiUrl = baseUrl + "/api/" + this.apiVersion + "/" + userId;
      userUrl = baseUrl + "/api/1/secured/user/" + userId;
      this.userId = userId;

      MKApp app = MKApp.Companion.getInstance();
      AppConfig config = app.getConferenceConfig(userId);
      if (config != null) {
        language = config.getSavedLanguage();
      }
    } else {
      this.userId = null;

      userApiUrl = null;
      userUrl = null;
    }

    // Must come after apiVersion is chosen above, because it embeds that value.
    apiBaseUrl = baseUrl + "/api/" + this.apiVersion;
    securedUserUrl = baseUrl + "/api/1/secured/user";
  }
}
