package app.conference;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.Session;
import app.model.SyncVersions;

import app.network.auth.AuthApiClient;
import app.network.auth.AuthResponseHandler;
import app.network.auth.CallbackBundle;
import app.network.auth.ClearSessionRunnable;
import app.network.auth.ResultCallback;
import app.network.auth.ShowEventsListRunnable;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.elnobex.mkonferencja.MKApp;

import app.utils.AppUtils;

public class ApiClient {
  public Context context;
  /**
   * Static, so the count of consecutive failed requests is shared by every client and interceptor
   * rather than kept per call.
   */
  public static int connectionFailures = 0;
  public static boolean reconnecting = false;
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public final OkHttpClient httpClient;

  public ApiClient(Context context) {
    // Keeps the application context so that a short-lived context passed in is not retained; the
    // given context is used only when getApplicationContext returns null.
    this.context = context.getApplicationContext();
    if (this.context == null) {
      this.context = context;
    }
    MKApp app = MKApp.getInstance();
    // Every call derives its own client from this one with newBuilder, which in OkHttp shares the
    // connection pool and dispatcher.
    httpClient = app.httpClient;
  }

  /**
   * Prefixes the URL with https:// unless it already contains it.
   */
  public final String ensureHttps(String url) {
    if (!url.contains("https://")) {
      return "https://" + url;
    }
    return url;
  }

  public Call get(String url) {
    url = ensureHttps(url);
    MKApp app = MKApp.getInstance();
    Session session = app.getAuthApi().getTokens();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    // With no stored session the header carries "Bearer " followed by an empty token.
    requestBuilder.addHeader("Authorization", "Bearer " + (session != null ? session.accessToken : ""));
    Request request = requestBuilder.build();

    OkHttpClient.Builder clientBuilder = httpClient.newBuilder();
    clientBuilder.addInterceptor(new ConnectionInterceptor());
    // The interceptor is added only to this derived copy, so the shared httpClient itself never
    // runs it.
    OkHttpClient client = new OkHttpClient(clientBuilder);
    return client.newCall(request);
  }

  /**
   * Sends a multipart POST request to the server.
   */
  public Call postMultipart(String url, MultipartBody.Builder multipartBuilder) {
    url = ensureHttps(url);
    MKApp app = MKApp.getInstance();
    Session session = app.getAuthApi().getTokens();

    // The caller adds all parts before passing the builder; it is built once here.
    MultipartBody multipartBody = multipartBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    requestBuilder.method("POST", multipartBody);
    requestBuilder.addHeader("Authorization", "Bearer " + (session != null ? session.accessToken : ""));
    Request request = requestBuilder.build();

    OkHttpClient.Builder clientBuilder = httpClient.newBuilder();
    clientBuilder.addInterceptor(new ConnectionInterceptor());
    OkHttpClient client = new OkHttpClient(clientBuilder);
    return client.newCall(request);
  }

  /**
   * Posts JSON object to the specified URL with Bearer token authentication.
   */
  public Call postJson(String url, JSONObject json) {
    url = ensureHttps(url);
    MKApp app = MKApp.getInstance();
    Session session = app.getAuthApi().getTokens();

    MediaType mediaType = MediaType.parse("application/json");

    // Add default device info to the JSON object
    try {
      // These keys are written into the caller's own JSONObject, so the object keeps them after
      // the call. A JSONException is only logged, and the body is still sent.
      json.put("device_type", "android");
      json.put("app_version", "1.23.16");
    } catch (JSONException ex) {
      ex.printStackTrace();
    }
    RequestBody body = RequestBody.create(json.toString(), mediaType);

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    requestBuilder.method("POST", body);
    requestBuilder.addHeader("Authorization", "Bearer " + (session != null ? session.accessToken : ""));
    Request request = requestBuilder.build();

    OkHttpClient.Builder clientBuilder = httpClient.newBuilder();
    clientBuilder.addInterceptor(new ConnectionInterceptor());
    OkHttpClient client = new OkHttpClient(clientBuilder);
    return client.newCall(request);
  }

  /**
   * Builds the standard query parameters.
   */
  public String buildQueryParams() {
    // Example: language "en" and stored uuid "abc" give "?lang=en&d=1&uuid=abc".
    StringBuilder queryBuilder = new StringBuilder("?");
    queryBuilder.append("lang=");

    MKApp appInstance = MKApp.getInstance();
    // With no language configured, the device locale's language is written into the shared config,
    // so later calls and config keys use it too.
    if (appInstance.getConfig().language == null) {
      MKApp app = MKApp.getInstance();
      app.getConfig().language = Locale.getDefault().getLanguage();
    }

    MKApp app = MKApp.getInstance();
    queryBuilder.append(app.getConfig().language);
    queryBuilder.append("&d=1");
    queryBuilder.append("&uuid=");

    EncryptedPrefs prefs = new EncryptedPrefs("publicConfig", false);
    String uuid = prefs.getString("uuid", "");
    // The first call creates a random UUID and stores it under "uuid" in "publicConfig", so every
    // later call sends the same id.
    if (uuid == null || uuid.length() <= 0) {
      EncryptedPrefs prefs2 = new EncryptedPrefs("publicConfig", false);
      uuid = UUID.randomUUID().toString();
      prefs2.putString("uuid", uuid);
    }

    queryBuilder.append(uuid);
    return queryBuilder.toString();
  }

  /**
   * Returns null when building the ApiResponse throws, so callers must handle a null result.
   */
  public ApiResponse readJson(Response response, JSONObject json) {
    ApiResponse apiResponse = null;
    try {
      apiResponse = new ApiResponse(response.code(), json);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return apiResponse;
  }

  /**
   * Parses JSON response from the server, handling potential exceptions.
   */
  public JSONObject parseResponse(Response response) {
    JSONObject json;
    try {
      json = new JSONObject();
      // Any failure, including a body that is not JSON, yields an empty JSONObject, so this never
      // returns null.
      ResponseBody body = response.body();
      if (body != null) {
        json = new JSONObject(body.string());
        body.close();
      }
      json.toString();
    } catch (Exception e) {
      json = new JSONObject();
    }
    return json;
  }

  // The names most callers use for the calls above; each one delegates.
  public JSONObject readJson(Response response) {
    return parseResponse(response);
  }

  public ApiResponse parseResponse(Response response, JSONObject json) {
    return readJson(response, json);
  }

  public Call get2(String url) {
    return get(url);
  }

  public Call newGetCall(String url) {
    return get(url);
  }

  public Call post(String url, JSONObject json) {
    return postJson(url, json);
  }

  public Call createPost(String url, JSONObject json) {
    return postJson(url, json);
  }

  public Call newJsonCall(String url, JSONObject json) {
    return postJson(url, json);
  }

  public Call newMultipartCall(String url, MultipartBody.Builder multipartBuilder) {
    return postMultipart(url, multipartBuilder);
  }

  public String queryParams() {
    return buildQueryParams();
  }

  /**
   * Reads the stored sync version for the key in the current conference and language, or 0 when
   * there is no conference.
   */
  public int getVersion(String key) {
    return getConfigInt(key);
  }

  public <T> void handleErrorResponse(Response response, JSONObject json,
                                      ResultCallback<T> callback, Runnable retry) {
    handleResponse(response, json, callback, retry);
  }

  public <T> void handleError(Response response, JSONObject json,
                              ResultCallback<T> callback, Runnable retry) {
    handleResponse(response, json, callback, retry);
  }

  /**
   * Values live in the per-user file "config_<conferenceId>" under the key plus language, so key
   * "agenda" with language "en" is read as "agendaen". With no user this returns 0.
   */
  public int getConfigInt(String key) {
    MKApp app = MKApp.getInstance();
    if (app.getConfig().conferenceId == null) {
      return 0;
    }

    MKApp appInstance = MKApp.getInstance();
    String prefName = "config_" + appInstance.getConfig().conferenceId;
    EncryptedPrefs prefs = new EncryptedPrefs(prefName, false);

    MKApp appFinal = MKApp.getInstance();
    String configValue = key + appFinal.getConfig().language;
    return prefs.getInt(configValue, 0);
  }

  /**
   * Uses the same file and key scheme as getConfigInt but without its null check, so with no
   * conference the file name becomes "config_null".
   */
  public void removeConfig(String key) {
    MKApp appInstance = MKApp.getInstance();
    String prefName = "config_" + appInstance.getConfig().conferenceId;
    EncryptedPrefs prefs = new EncryptedPrefs(prefName, false);

    MKApp appFinal = MKApp.getInstance();
    String configValue = key + appFinal.getConfig().language;
    prefs.remove(configValue);
  }

  /**
   * Does nothing without a callback. Parsing and posting go through the app's AuthApiClient rather
   * than this instance, so callbacks run on that client's mainHandler2.
   */
  public <T> void handleResponse(Response response, JSONObject json,
                                 ResultCallback<T> callback, Runnable retry) {
    if (callback != null) {
      MKApp appInstance = MKApp.getInstance();
      AuthApiClient apiClient = appInstance.getAuthApi();
      ApiResponse result = apiClient.readJson(response, json);

      String responseText = result.body != null ? result.body.toString() : "";

      // A body text containing "920" only posts the events-list runnable; the callback is not
      // called on this path.
      if (responseText.contains("920")) {
        apiClient.mainHandler2.post(new ShowEventsListRunnable(apiClient));
      } else {
        // True whenever a body object exists; since parseResponse returns an empty object on
        // failure, it is false only when null is passed in.
        boolean onError = result.body != null;
        boolean onError2 = result.code == 401 || result.code == 403;

        // Example: a 401 whose body holds an "errors" key skips this branch and reaches onError,
        // while a 401 with body {} enters it.
        if (onError && onError2 && !(result.code == 401 && responseText.contains("\"errors\""))) {
          // The cache must be cleared before conferenceId is nulled, because clearing uses the current
          // conferenceId.
          if (result.code == 403) {
            // A 403 response signs the user out
            MKApp app = MKApp.getInstance();
            app.setLoggedOut(true);

            ConferenceSync conferenceSync = app.getConferenceSync();
            conferenceSync.clearUserData(app.getConfig().conferenceId);

            app.getConfig().conferenceId = null;

            apiClient.mainHandler2.post(() -> callback.onError(result));
            // The local broadcast follows the posted error callback, and the return keeps a 403
            // out of the refresh path.
            LocalBroadcastManager.getInstance(apiClient.context).sendBroadcast(new Intent("ACTION_ACCESS_DENIED"));
            return;
          }

          Session session = apiClient.getTokens();
          // When the token is rejected outright or no refresh token exists, the session is cleared
          // on the main thread instead of refreshing, and the callback is not called here.
          if (responseText.contains("Invalid JWT Token")
              || responseText.contains("Bad credentials")
              || session == null
              || session.refreshToken == null) {
            apiClient.mainHandler2.post(new ClearSessionRunnable(apiClient));
            return;
          }

          // Token expired, refresh it using refresh token and repeat the request
          if (AuthApiClient.refreshInProgress) {
            // A refresh is already running, so this request is replayed after 5000 ms instead of
            // starting a second refresh.
            apiClient.mainHandler2.postDelayed(retry, 5000);
            return;
          }
          // Set before the refresh call is enqueued, so other 401 responses handled meanwhile take
          // the delayed-retry path above.
          AuthApiClient.refreshInProgress = true;
          // The bundle carries retry and callback to the AuthResponseHandler that receives the
          // refresh answer.
          CallbackBundle callbackBundle = new CallbackBundle(apiClient, retry, callback);
          JSONObject params = new JSONObject();
          try {
            params.put("refresh_token", session.refreshToken);
          } catch (JSONException e) {
            e.printStackTrace();
          }

          MKApp app = MKApp.getInstance();
          // The refresh URL uses baseUrl directly, so it does not depend on the current
          // apiVersion.
          String url = app.getConfig().baseUrl + "/api/1/secured/token/refresh";
          Call response2 = apiClient.postJson(url, params);
          response2.enqueue(new AuthResponseHandler(apiClient, callbackBundle));
          return;
        }

        // Reached by statuses other than 401 and 403, by a 401 with an "errors" body, and by any
        // result whose body is null.
        apiClient.mainHandler2.post(() -> callback.onError(result));
      }
    }
  }

  public <T> void notifyFailure(ResultCallback<T> callback) {
    if (callback != null) {
      // Code 0 with no body marks a request that got no answer; body and message stay null and
      // errorFields stays empty.
      deliverResult(callback, new ApiResponse(0, null));
    }
  }

  public <T> void deliverResult(ResultCallback<T> callback, ApiResponse result) {
    if (callback != null) {
      mainHandler.post(() -> callback.onError(result));
    }
  }

  public <T> void notifyEmpty(ResultCallback<T> callback) {
    if (callback != null) {
      mainHandler.post(new NullResultTask(callback));
    }
  }

  public <T> void deliverSuccess(ResultCallback<T> callback, T result) {
    if (callback != null) {
      // Success values are always delivered on the main looper, matching the error paths.
      mainHandler.post(() -> callback.onSuccess(result));
    }
  }

  public void storeVersion(SyncVersions version) {
    // Versions without a key are ignored.
    if (TextUtils.isEmpty(version.versionKey)) {
      return;
    }
    String prefName = "config_" + MKApp.getInstance().getConfig().conferenceId;
    EncryptedPrefs prefs = new EncryptedPrefs(prefName, false);
    int storedVersion = prefs.getInt(version.versionKey + MKApp.getInstance().getConfig().language, 0);
    // Only ever raises the stored value. Example: with 5 stored, maxVersion 3 leaves it unchanged,
    // while maxVersion 7 stores 7 under key plus language.
    if (version.maxVersion > storedVersion) {
      prefs.putInt(version.versionKey + MKApp.getInstance().getConfig().language, version.maxVersion);
    }
  }

  /**
   * Pairs the HTTP status with the parsed body and indexes each entry of the body's "errors" array
   * by its code.
   */
  public static class ApiResponse {
    public final int code;
    public final JSONObject body;
    public final SparseArray<String> errorFields = new SparseArray<>();
    public String message;

    public ApiResponse(int code, JSONObject json) {
      this.code = code;
      this.body = json;

      if (json != null) {
        // Process errors list
        JSONArray errors = json.optJSONArray("errors");
        if (errors != null) {
          for (int i = 0; i < errors.length(); i++) {
            JSONObject error = errors.optJSONObject(i);
            // Keyed by code, so two errors with the same code keep only the last field; an entry
            // without a code is stored under 0.
            errorFields.put(error.optInt("code"), error.optString("field"));
          }
        }

        this.message = AppUtils.optString(json, "message");
      }
    }

    /** The JSON body, or null when none came (e.g. no connection); same as {@link #body}. */
    public JSONObject getObject() {
      return body;
    }

    /** Same as {@link #body}. */
    public JSONObject getErrorBody() {
      return body;
    }

    public boolean hasErrorCode(int code) {
      // Any listed code counts, because optString gives "" rather than null for a missing field.
      return errorFields.get(code) != null;
    }

    public boolean hasErrorField(int code, String field) {
      for (int i = 0; i < errorFields.size(); i++) {
        int errCode = errorFields.keyAt(i);
        String errField = errorFields.valueAt(i);
        if (errCode == code && TextUtils.equals(errField, field)) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Watches every request made through ApiClient and broadcasts connection state changes on
   * "EVENT_CONNECTION".
   */
  public static class ConnectionInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
      Request request = chain.request();

      try {
        Response response = chain.proceed(request);
        // Both counters are reset when a request gets an answer, so failures count across requests.
        connectionFailures = 0;
        reconnecting = false;

        // Sent for every answered request, error statuses included, because any response proves
        // the connection works.
        Intent intent = new Intent("EVENT_CONNECTION");
        intent.putExtra("status", true);
        MKApp app = MKApp.getInstance();
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        return response;
      } catch (Exception e) {
        String messageBack = e.getMessage();
        // Cancelled requests are not counted as failures
        if (messageBack == null || !messageBack.contains("Canceled")) {
          // Trace: the first failure sets the count to 1 and stays quiet; the second makes it 2,
          // broadcasts status false and starts the connection check; later failures skip the
          // broadcast while reconnecting stays true.
          connectionFailures++;
          // Report the lost connection only after more than one failure
          if (connectionFailures > 1 && !reconnecting) {
            // The flag limits the lost-connection broadcast to one until a request gets through.
            reconnecting = true;
            Intent intent = new Intent("EVENT_CONNECTION");
            intent.putExtra("status", false);
            MKApp app = MKApp.getInstance();
            LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
            app.startConnectionCheck(10);
          }
        }
        // Rethrown so the call still fails for its caller; the interceptor only observes.
        throw e;
      }
    }
  }
}
