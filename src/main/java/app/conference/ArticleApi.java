/*
 * Sends content requests for a conference: it reads articles and user groups, posts articles and
 * photos as multipart forms, and sends notifications as JSON. Each method builds its URL from the
 * app config and enqueues an OkHttp call. On success it either hands the parsed body to the
 * callback or reports an empty success. An unsuccessful response goes to handleResponse together
 * with a Runnable that repeats the same call with the same arguments. Nothing is stored locally,
 * and a network failure only notifies the callback.
 */
package app.conference;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.auth.ResultCallback;
import pl.elnobex.mkonferencja.MKApp;

public class ArticleApi extends ApiClient {

    public ArticleApi(Context context) {
        super(context);
    }

    /**
     * Returns the articles JSON to the callback without storing it.
     */
    public void fetchArticles(final ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();

        // The two path segments are fixed at 0 and Integer.MAX_VALUE, in the places where
        // ActivityApi puts its stored versions.
        okhttp3.Call call = newGetCall(config.apiUrl + "/0/2147483647" + "/articles-integrated.json" + buildQueryParams());
        call.enqueue(new okhttp3.Callback() {
            @Override // okhttp3.Callback
            public void onResponse(okhttp3.Call requestCall, okhttp3.Response response) {
                JSONObject body = ArticleApi.this.readJson(response);
                if (response.isSuccessful()) {
                    ArticleApi.this.deliverSuccess(callback, body);
                    return;
                }

                // DataLoadTask is handed over as the way to repeat this request.
                ArticleApi.this.handleResponse(response, body, callback, new DataLoadTask(ArticleApi.this, callback));
            }

            @Override // okhttp3.Callback
            public void onFailure(okhttp3.Call requestCall, IOException exception) {
                ArticleApi.this.notifyFailure(callback);
            }
        });
    }

    /**
     * Reads the user groups of the current conference and returns them to the callback unchanged.
     */
    public void fetchUserGroups(final ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();

        // This uses baseUrl instead of apiUrl and adds no buildQueryParams suffix.
        okhttp3.Call call = newGetCall(config.baseUrl + "/api/1/secured/user/" + MKApp.getInstance().getConfig().conferenceId + "/user-groups-for-backend.json");
        call.enqueue(new okhttp3.Callback() {
            @Override // okhttp3.Callback
            public void onResponse(okhttp3.Call requestCall, okhttp3.Response response) {
                JSONObject body = ArticleApi.this.readJson(response);
                if (response.isSuccessful()) {
                    ArticleApi.this.deliverSuccess(callback, body);
                    return;
                }

                ArticleApi.this.handleResponse(response, body, callback, new StatusDispatchTask(ArticleApi.this, callback));
            }

            @Override // okhttp3.Callback
            public void onFailure(okhttp3.Call requestCall, IOException exception) {
                ArticleApi.this.notifyFailure(callback);
            }
        });
    }

    /**
     * Posts an article as a multipart form with category, title and message. A successful reply
     * reports an empty success rather than the response body.
     */
    public void postArticle(final boolean secure, final File file, final String title, final String message, final int category, final ResultCallback<JSONObject> callback) {
        okhttp3.MultipartBody.Builder form = new okhttp3.MultipartBody.Builder();
        form.setType(okhttp3.MultipartBody.FORM);
        form.addFormDataPart("device_type", "android");
        // app_version is a fixed string and is not read from the installed package.
        form.addFormDataPart("app_version", "1.23.16");
        form.addFormDataPart("category", "" + category);
        form.addFormDataPart("title", title);
        form.addFormDataPart("message", message);

        // With secure false this branch is empty, the form carries only text fields, and file is
        // never touched.
        if (!secure) { }
        else {
            String name = file.getName();
            okhttp3.MediaType mediaType = okhttp3.MediaType.get("image/jpeg");
            // The part is sent as image/jpeg under the file's own name; OkHttp reads the file when
            // the request body is written, not here.
            form.addFormDataPart("photo", name, okhttp3.RequestBody.create(file, mediaType));
        }

        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();

        String url = config.baseUrl + "/api/1/admin/secured/" + MKApp.getInstance().getConfig().conferenceId + "/article.json";

        okhttp3.Call call = newMultipartCall(url, form);
        call.enqueue(new okhttp3.Callback() {
            @Override // okhttp3.Callback
            public void onResponse(okhttp3.Call requestCall, okhttp3.Response response) {
                JSONObject bodyJson = ArticleApi.this.readJson(response);
                if (response.isSuccessful()) {
                    ArticleApi.this.notifyEmpty(callback);
                    return;
                }

                // PhotoUploadTask receives every argument, so a repeat posts the same article with
                // the same secure flag.
                ArticleApi.this.handleResponse(response, bodyJson, callback, new PhotoUploadTask(ArticleApi.this, secure, file, title, message, category, callback));
            }

            @Override // okhttp3.Callback
            public void onFailure(okhttp3.Call requestCall, IOException exception) {
                ArticleApi.this.notifyFailure(callback);
            }
        });
    }

    /**
     * Uploads a photo or a video link with a title. An albumId below 0 leaves the album field out,
     * e.g. -1 omits it while 0 sends "0". The photo part is added only if the file exists at call
     * time, so the form can go out with the link and no photo.
     */
    public void uploadPhoto(final int type, final File file, final String title, final String link, final int albumId, final ResultCallback<JSONObject> listener) {
        okhttp3.MultipartBody.Builder form = new okhttp3.MultipartBody.Builder();
        form.setType(okhttp3.MultipartBody.FORM);
        form.addFormDataPart("device_type", "android");
        form.addFormDataPart("app_version", "1.23.16");
        form.addFormDataPart("title", title);
        form.addFormDataPart("videoLink", link);
        if(albumId > -1) {
            form.addFormDataPart("albumId", String.valueOf(albumId));
        }

        if (file.exists()) {
            String name = file.getName();
            okhttp3.MediaType mediaType = okhttp3.MediaType.get("image/jpeg");
            form.addFormDataPart("photo", name, okhttp3.RequestBody.create(file, mediaType));
        }

        // type 0 uploads through the admin endpoint, anything else through the user endpoint
        String url = null;
        if (type != 0) {
            AppConfig2 config = MKApp.getInstance().getConfig();
            config.ensureConfigured();
            url = config.baseUrl + "/api/1/secured/user/" + MKApp.getInstance().getConfig().conferenceId + "/photo.json";
        } else {
            AppConfig2 config = MKApp.getInstance().getConfig();
            config.ensureConfigured();
            url = config.baseUrl + "/api/1/admin/secured/" + MKApp.getInstance().getConfig().conferenceId + "/photo.json";
        }

        okhttp3.Call call = newMultipartCall(url, form);
        call.enqueue(new okhttp3.Callback() {
            @Override // okhttp3.Callback
            public void onResponse(okhttp3.Call requestCall, okhttp3.Response response) {
                JSONObject bodyJson = ArticleApi.this.readJson(response);
                if (response.isSuccessful()) {
                    ArticleApi.this.notifyEmpty(listener);
                    return;
                }

                // DeferredUpload keeps type, file, title, link and albumId, so a repeat rebuilds
                // the same form and checks the file again.
                ArticleApi.this.handleResponse(response, bodyJson, listener, new DeferredUpload(ArticleApi.this, type, file, title, link, albumId, listener));
            }

            @Override // okhttp3.Callback
            public void onFailure(okhttp3.Call requestCall, IOException exception) {
                ArticleApi.this.notifyFailure(listener);
            }
        });
    }

    /**
     * Sends a notification as JSON. date is included only when it is positive, push becomes 1 or
     * 0, and groups and tags are included only when non-null and non-empty; e.g. date 0, push true
     * and an empty groups array give just title, message and push = 1.
     */
    public void sendNotification(final String title, final String message, final boolean push, final int date, final JSONArray groups, final JSONArray tags, final ResultCallback<JSONObject> callback) {
        JSONObject body = new JSONObject();

        try {
            body.put("title", title);
            body.put("message", message);
            if(date > 0) {
                body.put("date", date);
            }

            int pushFlag;
            if (push) {
                pushFlag = 1;
            } else {
                pushFlag = 0;
            }

            body.put("push", pushFlag);
            if (groups!=null && groups.length() > 0) {
                body.put("groups", groups);
            }

            if (tags!=null && tags.length() > 0) {
                body.put("tags", tags);
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
        }

        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.baseUrl + "/api/1/admin/secured/" + MKApp.getInstance().getConfig().conferenceId + "/notification.json";

        okhttp3.Call call = newJsonCall(url, body);
        call.enqueue(new okhttp3.Callback() {
            @Override // okhttp3.Callback
            public void onResponse(okhttp3.Call requestCall, okhttp3.Response response) {
                JSONObject bodyJson = ArticleApi.this.readJson(response);
                if (response.isSuccessful()) {
                    ArticleApi.this.notifyEmpty(callback);
                    return;
                }

                // RegistrationSendTask receives all arguments, so a repeat rebuilds the same body.
                ArticleApi.this.handleResponse(response, bodyJson, callback, new RegistrationSendTask(ArticleApi.this, title, message, push, date, groups, tags, callback));
            }

            @Override // okhttp3.Callback
            public void onFailure(okhttp3.Call requestCall, IOException exception) {
                ArticleApi.this.notifyFailure(callback);
            }
        });
    }
}
