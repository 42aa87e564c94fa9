package app.conference;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.auth.ResultCallback;
import pl.elnobex.mkonferencja.MKApp;

/**
 * Upload, post and notification calls report success through notifyEmpty, so their response body
 * never reaches the callback.
 */
public class ArticleApi extends ApiClient {

    public ArticleApi(Context context) {
        super(context);
    }

    public void fetchArticles(final ResultCallback<JSONObject> callback) {
        AppConfig config = MKApp.instance.getConfig();
        config.ensureLoaded();

        // The two path segments where fetchIntegrated sends stored versions are fixed here at 0
        // and Integer.MAX_VALUE. Nothing is stored locally; the body goes straight to the
        // callback.
        j0.f call = newGetCall(config.userApiUrl + "/0/2147483647" + "/articles-integrated.json" + buildQueryParams());
        ((j0.n0.g.e) call).f(new j0.g() {
            @Override // j0.g
            public void a(j0.f requestCall, j0.i0_2 response) {
                JSONObject body = ArticleApi.this.readJson(response);
                if (response.f()) {
                    ArticleApi.this.deliverSuccess(callback, body);
                    return;
                }

                ArticleApi.this.handleResponse(response, body, callback, new DataLoadTask(ArticleApi.this, callback));
            }

            @Override // j0.g
            public void b(j0.f requestCall, IOException exception) {
                ArticleApi.this.notifyFailure(callback);
            }
        });
    }

    public void fetchUserGroups(final ResultCallback<JSONObject> callback) {
        AppConfig config = MKApp.instance.getConfig();
        config.ensureLoaded();

        // This uses baseUrl instead of userApiUrl and adds no buildQueryParams suffix.
        j0.f call = newGetCall(config.baseUrl + "/api/1/secured/user/" + MKApp.instance.getConfig().userId + "/user-groups-for-backend.json");
        ((j0.n0.g.e) call).f(new j0.g() {
            @Override // j0.g
            public void a(j0.f requestCall, j0.i0_2 response) {
                JSONObject body = ArticleApi.this.readJson(response);
                if (response.f()) {
                    ArticleApi.this.deliverSuccess(callback, body);
                    return;
                }

                ArticleApi.this.handleResponse(response, body, callback, new StatusDispatchTask(ArticleApi.this, callback));
            }

            @Override // j0.g
            public void b(j0.f requestCall, IOException exception) {
                ArticleApi.this.notifyFailure(callback);
            }
        });
    }

    public void postArticle(final boolean secure, final File file, final String title, final String message, final int category, final ResultCallback<JSONObject> callback) {
        j0.b0_2.a form = new j0.b0_2.a();
        form.c(j0.b0_2.h_2);
        form.a("device_type", "android");
        form.a("app_version", "1.23.16");
        form.a("category", "" + category);
        form.a("title", title);
        form.a("message", message);

        // The photo part is added only when secure is true; otherwise file is not touched here.
        if (!secure) { }
        else {
            String name = file.getName();
            j0.a0_2 mediaType = j0.a0_2.b("image/jpeg");
            // The part is always labelled image/jpeg, whatever the file's real format.
            form.b("photo", name, new j0.f0_2(file, mediaType));
        }

        AppConfig config = MKApp.instance.getConfig();
        config.ensureLoaded();

        String url = config.baseUrl + "/api/1/admin/secured/" + MKApp.instance.getConfig().userId + "/article.json";

        j0.f call = newMultipartCall(url, form);
        ((j0.n0.g.e) call).f(new j0.g() {
            @Override // j0.g
            public void a(j0.f requestCall, j0.i0_2 response) {
                JSONObject bodyJson = ArticleApi.this.readJson(response);
                if (response.f()) {
                    ArticleApi.this.notifyEmpty(callback);
                    return;
                }

                // PhotoUploadTask receives every argument so the post can be sent again as is.
                ArticleApi.this.handleResponse(response, bodyJson, callback, new PhotoUploadTask(ArticleApi.this, secure, file, title, message, category, callback));
            }

            @Override // j0.g
            public void b(j0.f requestCall, IOException exception) {
                ArticleApi.this.notifyFailure(callback);
            }
        });
    }

    /**
     * Title and link are always sent. albumId is sent only when it is 0 or greater, so -1 means no
     * album.
     */
    public void uploadPhoto(final int type, final File file, final String title, final String link, final int albumId, final ResultCallback<JSONObject> listener) {
        j0.b0_2.a form = new j0.b0_2.a();
        form.c(j0.b0_2.h_2);
        form.a("device_type", "android");
        form.a("app_version", "1.23.16");
        form.a("title", title);
        form.a("videoLink", link);
        if(albumId > -1) {
            form.a("albumId", String.valueOf(albumId));
        }

        // A missing file is not an error: the form simply goes out without a photo part.
        if (file.exists()) {
            String name = file.getName();
            j0.a0_2 mediaType = j0.a0_2.b("image/jpeg");
            form.b("photo", name, new j0.f0_2(file, mediaType));
        }

        // type 0 uploads through the admin endpoint, anything else through the user endpoint
        String url = null;
        if (type != 0) {
            AppConfig config = MKApp.instance.getConfig();
            config.ensureLoaded();
            url = config.baseUrl + "/api/1/secured/user/" + MKApp.instance.getConfig().userId + "/photo.json";
        } else {
            AppConfig config = MKApp.instance.getConfig();
            config.ensureLoaded();
            url = config.baseUrl + "/api/1/admin/secured/" + MKApp.instance.getConfig().userId + "/photo.json";
        }

        j0.f call = newMultipartCall(url, form);
        ((j0.n0.g.e) call).f(new j0.g() {
            @Override // j0.g
            public void a(j0.f requestCall, j0.i0_2 response) {
                JSONObject bodyJson = ArticleApi.this.readJson(response);
                if (response.f()) {
                    ArticleApi.this.notifyEmpty(listener);
                    return;
                }

                // DeferredUpload carries all six arguments so the upload can be repeated
                // unchanged.
                ArticleApi.this.handleResponse(response, bodyJson, listener, new DeferredUpload(ArticleApi.this, type, file, title, link, albumId, listener));
            }

            @Override // j0.g
            public void b(j0.f requestCall, IOException exception) {
                ArticleApi.this.notifyFailure(listener);
            }
        });
    }

    /**
     * Optional fields are left out rather than sent empty: date only when positive, groups and
     * tags only when non-null and non-empty. push is sent as 1 or 0.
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
            // A JSONException is only printed here. The request still goes out with the fields
            // added before it.
            e.printStackTrace();
        }

        AppConfig config = MKApp.instance.getConfig();
        config.ensureLoaded();
        String url = config.baseUrl + "/api/1/admin/secured/" + MKApp.instance.getConfig().userId + "/notification.json";

        j0.f call = newJsonCall(url, body);
        ((j0.n0.g.e) call).f(new j0.g() {
            @Override // j0.g
            public void a(j0.f requestCall, j0.i0_2 response) {
                JSONObject bodyJson = ArticleApi.this.readJson(response);
                if (response.f()) {
                    ArticleApi.this.notifyEmpty(callback);
                    return;
                }

                // RegistrationSendTask receives all arguments so the notification can be sent
                // again unchanged.
                ArticleApi.this.handleResponse(response, bodyJson, callback, new RegistrationSendTask(ArticleApi.this, title, message, push, date, groups, tags, callback));
            }

            @Override // j0.g
            public void b(j0.f requestCall, IOException exception) {
                ArticleApi.this.notifyFailure(callback);
            }
        });
    }
}
