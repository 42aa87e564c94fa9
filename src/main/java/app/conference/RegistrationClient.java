/*
 * Builds and enqueues the registration requests: loading registration data, submitting a numbered
 * step as a multipart form, submitting agenda choices as JSON, and advancing the step with a
 * token. Each method reads apiUrl from the app config after ensureConfigured, appends
 * buildQueryParams, builds the call with an inherited get or post helper and enqueues an anonymous
 * OkHttp callback. Each callback parses the body before looking at the status and, on a
 * non-success status, gives handleResponse a runnable holding the same arguments. registerAgenda
 * first retries certain 503 responses itself, using retryCount, which all its calls on one
 * instance share under a lock on the client.
 */
package app.conference;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.auth.ResultCallback;
import app.utils.AppUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;
import pl.elnobex.mkonferencja.MKApp;

/**
 * Registration endpoints under apiUrl. Every request is built from the app environment and
 * enqueued asynchronously. Results reach the listener only through deliverSuccess, notifyEmpty,
 * notifyFailure or handleResponse.
 */
public class RegistrationClient extends ApiClient {
    /**
     * Counts registerAgenda responses in the current retry sequence and is reset once a response
     * is not retried. It drives the 503 retry limit.
     */
    public int retryCount;

    /**
     * retryCount starts at zero, so the first registerAgenda response counts as attempt one.
     */
    public RegistrationClient(Context context) {
        super(context);
        this.retryCount = 0;
    }

    /**
     * Unlike the other methods here, this returns the enqueued Call, so the caller can hold or
     * cancel it.
     */
    public Call loadRegistrationData(final ResultCallback<JSONObject> listener) {
        // checkNotNull throws if the application instance is not yet available. ensureConfigured
        // must run before apiUrl is read.
        MKApp app = MKApp.getInstance();
        AppConfig2 config = app.getConfig();
        config.ensureConfigured();
        // The query string from buildQueryParams is appended directly after the .json path.
        String url = config.apiUrl + "/registration/get-data.json" + this.buildQueryParams();
        Call call = this.get(url);
        // enqueue runs this callback on an OkHttp dispatcher thread, not on the caller's thread.
        Callback callback = new Callback() {

            public void onResponse(Call call, Response response) {
                JSONObject body = RegistrationClient.this.readJson(response);
                if (response.isSuccessful()) {
                    RegistrationClient.this.deliverSuccess(listener, body);
                } else {
                    // LoadRegistrationDataTask carries the same listener, giving handleResponse a
                    // runnable tied to this request.
                    RegistrationClient.this.handleResponse(response, body, listener, new LoadRegistrationDataTask(RegistrationClient.this, listener));
                }
            }

            public void onFailure(Call call, IOException e) {
                RegistrationClient.this.notifyFailure(listener);
            }
        };
        ((RealCall) call).enqueue(callback);
        return call;
    }

    /**
     * step becomes a path segment, so step 2 posts to /registration/2/register.json. users
     * supplies text fields, photos supplies JPEG file parts, and agendaItems is sent whole as one
     * field.
     */
    public void registerUser(final int step, final JSONArray users, final JSONArray photos, final JSONArray agendaItems, final ResultCallback<JSONObject> listener) {
        MKApp app = MKApp.getInstance();
        AppConfig2 config = app.getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/registration/" + step + "/register.json" + this.buildQueryParams();
        MultipartBody.Builder multipart = new MultipartBody.Builder();
        multipart.setType(MultipartBody.FORM);
        int index;
        JSONObject attr;
        String attrValue;
        JSONObject photoAttr;
        String filename;
        // Each user entry becomes a form field named by its id and holding its a value. Every
        // entry must be a JSON object, since otherwise optJSONObject yields null and optString
        // throws NullPointerException.
        if (!AppUtils.isEmpty(users)) {
            for (index = 0; index < users.length(); ++index) {
                attr = users.optJSONObject(index);
                attrValue = attr.optString("id");
                multipart.addFormDataPart(attrValue, attr.optString("a"));
            }
        }

        // The agenda array is serialised to its JSON text and sent as a single form field, not as
        // one part per item.
        if (!AppUtils.isEmpty(agendaItems)) {
            multipart.addFormDataPart("agendaItems", agendaItems.toString());
        }

        // These two fields are added to every registration form, whatever the arrays hold.
        multipart.addFormDataPart("device_type", "android");
        multipart.addFormDataPart("app_version", "1.23.16");
        // photos is checked only for null, so an empty array adds no parts and the form is still
        // sent.
        if (photos != null) {
            index = 0;

            while (true) {
                if (index >= photos.length()) {
                    break;
                }
                photoAttr = photos.optJSONObject(index);
                // Each photo entry's a value is read as a local file path, and its id names the
                // form field.
                File file = new File(photoAttr.optString("a"));
                // Entries whose file is missing on disk are skipped without notice, and the
                // request goes out with the remaining photos.
                if (file.exists()) {
                    filename = photoAttr.optString("id");
                    // The uploaded name is a fresh random UUID plus .jpeg, so the local filename
                    // is never sent and every attempt uses a new name. The content type is fixed
                    // to image/jpeg.
                    String name = UUID.randomUUID().toString() + ".jpeg";
                    MediaType media = MediaType.get("image/jpeg");
                    multipart.addFormDataPart(filename, name, RequestBody.create(file, media));
                }
                ++index;
            }
        }

        Call call = this.postMultipart(url, multipart);
        Callback data = new Callback() {

            public void onResponse(Call call, Response response) {
                JSONObject body = RegistrationClient.this.readJson(response);
                if (response.isSuccessful()) {
                    RegistrationClient.this.deliverSuccess(listener, body);
                } else {
                    // RegisterUserTask keeps all five arguments, so handleResponse gets a runnable
                    // for the same step and data.
                    RegistrationClient.this.handleResponse(response, body, listener, new RegisterUserTask(RegistrationClient.this, step, users, photos, agendaItems, listener));
                }
            }

            public void onFailure(Call call, IOException e) {
                RegistrationClient.this.notifyFailure(listener);
            }
        };
        ((RealCall) call).enqueue(data);
    }

    /**
     * Posts the agenda as the JSON object {"agendaItems": [...]} to /registration/register.json.
     * Unlike registerUser, the path has no step segment.
     */
    public void registerAgenda(final JSONArray agendaItems, final ResultCallback<JSONObject> listener) {
        MKApp app = MKApp.getInstance();
        AppConfig2 config = app.getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/registration/register.json" + this.buildQueryParams();
        JSONObject attr = new JSONObject();

        // On a JSONException the stack trace is printed and the request is still sent, possibly
        // without agendaItems.
        try {
            attr.put("agendaItems", agendaItems);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        Call call = this.postJson(url, attr);
        Callback callback = new Callback() {
            // An I/O failure ends the retry sequence, so the counter is cleared under the same
            // lock before the listener is told.
            public void onFailure(Call client, IOException exception) {
                synchronized (RegistrationClient.this) {
                    RegistrationClient.this.retryCount = 0;
                }
                RegistrationClient.this.notifyFailure(listener);
            }

            public void onResponse(Call client, Response response) throws IOException {
                JSONObject string = RegistrationClient.this.readJson(response);
                // This is incremented on every response, including successes, before the retry
                // check runs, and reset when the response is not retried.
                final boolean retry;
                // The lock is the client itself, because concurrent registerAgenda calls on one
                // instance all update the same retryCount.
                synchronized (RegistrationClient.this) {
                    ++RegistrationClient.this.retryCount;
                    // A 503 whose body contains "910" is retried after a short random pause, up to five attempts in total
                    retry = response.code() == 503 && string.toString().contains("910") && RegistrationClient.this.retryCount < 5;
                    // Trace: matching 503 responses one to four raise the count to 1 through 4 and
                    // are retried. The fifth raises it to 5, fails the limit check, resets it to 0
                    // and falls through to the status branches below.
                    if (!retry) {
                        RegistrationClient.this.retryCount = 0;
                    }
                }
                if (retry) {
                    // The pause is 40 to 99 ms, from nextInt(60) giving 0 to 59 plus 40, and it
                    // blocks the OkHttp callback thread while it lasts.
                    SecureRandom random = new SecureRandom();
                    try {
                        Thread.sleep(random.nextInt(60) + 40);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }

                    // This builds and enqueues a new call with the same arguments. The listener
                    // hears nothing until some response is not retried.
                    RegistrationClient.this.registerAgenda(agendaItems, listener);
                } else if (response.isSuccessful()) {
                    RegistrationClient.this.deliverSuccess(listener, string);
                } else {
                    // Errors that are not retried, including a fifth matching 503, go to
                    // handleResponse with a RegisterAgendaTask holding the same agenda and
                    // listener.
                    RegistrationClient.this.handleResponse(response, string, listener, new RegisterAgendaTask(RegistrationClient.this, agendaItems, listener));
                }
            }
        };
        ((RealCall) call).enqueue(callback);
    }

    /**
     * Advances the registration step by posting {"token": ...} as JSON.
     */
    public void increaseStep(final String token, final ResultCallback<JSONObject> listener) {
        MKApp app = MKApp.getInstance();
        AppConfig2 config = app.getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/registration/increase-step.json" + this.buildQueryParams();
        JSONObject attr = new JSONObject();

        try {
            attr.put("token", token);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        Call call = this.postJson(url, attr);
        Callback callback = new Callback() {

            public void onResponse(Call call, Response response) {
                JSONObject body = RegistrationClient.this.readJson(response);
                if (response.isSuccessful()) {
                    // Success is reported through notifyEmpty, so the parsed body is dropped here
                    // and used only on the error path.
                    RegistrationClient.this.notifyEmpty(listener);
                } else {
                    RegistrationClient.this.handleResponse(response, body, listener, new IncreaseStepTask(RegistrationClient.this, token, listener));
                }
            }

            public void onFailure(Call call, IOException e) {
                RegistrationClient.this.notifyFailure(listener);
            }
        };
        ((RealCall) call).enqueue(callback);
    }
}
