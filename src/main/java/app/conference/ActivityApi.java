/*
 * Loads conference activities and their categories from the server into a per-suffix Room
 * database, and registers the user for an activity. fetchIntegrated and registerActivity send
 * their requests through ApiClient helpers. On a successful response, both pass the JSON to
 * storeActivities, which inserts and deletes rows, raises the stored version numbers in
 * EncryptedPrefs and flags the user's registrations. Only after that is the body handed to the
 * callback. On an unsuccessful response, each passes handleResponse a Runnable that repeats the
 * same request.
 */
package app.conference;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.network.auth.ResultCallback;
import app.model.Activity;
import app.model.ActivityCategory;
import app.data.ActivityCategoryDao_Impl;
import app.data.ActivityDao_Impl;
import pl.elnobex.mkonferencja.MKApp;
import pl.elnobex.mkonferencja.manager.ActivityDatabase;

public class ActivityApi extends ApiClient {

    /**
     * Created once in the constructor and shared by every write in storeActivities, including the
     * raw update that goes through its open helper.
     */
    public final ActivityDatabase database;

    /**
     * Part of the database file name, so each distinct suffix gets its own database; e.g. suffix
     * "main" opens "activity_main".
     */
    public final String suffix;

    public ActivityApi(Context context, String suffix) {
        super(context);
        // Upgrades a version 4 database to version 5. It first drops the stored "ACTIVITY_VERSION"
        // config entry, the key that fetchIntegrated reads for its URL, and then adds the
        // hideDates column with default 0, so existing rows read as not hiding dates.
        Migration migration = new Migration(4, 5) {
            @Override // androidx.room.migration.Migration
            public void migrate(SupportSQLiteDatabase db) {
                ActivityApi.this.removeConfig("ACTIVITY_VERSION");
                db.execSQL("ALTER TABLE Activity ADD COLUMN hideDates INTEGER NOT NULL DEFAULT 0");
            }
        };
        this.suffix = suffix;
        // Room opens or creates the database file named "activity_" plus suffix, and a file still
        // at schema version 4 is upgraded by the migration above when it is opened.
        RoomDatabase.Builder<ActivityDatabase> builder = Room.databaseBuilder(context, ActivityDatabase.class, "activity_" + suffix);
        Migration[] migrations = new Migration[]{migration};
        // Registered by start, then by end version, so this list yields {4: {5: migration}}. A
        // second migration with the same pair replaces the first and only logs a warning.
        builder.addMigrations(migrations);
        this.database = (ActivityDatabase) builder.build();
    }

    public ActivityDatabase getConferenceDatabase() {
        return database;
    }

    /**
     * Applies one server payload to the database. Each of the three arrays, "activities",
     * "activity_categories" and "my_activities", is handled only when present, so a payload
     * carrying just one of them leaves the other tables alone. It must not be called on the main
     * thread, because every transaction calls assertNotMainThread; the OkHttp callbacks that call
     * it run on a background thread.
     */
    public static void storeActivities(ActivityApi api, JSONObject json) {
        Activity activity;
        JSONArray activitiesJson = json.optJSONArray("activities");
        if (activitiesJson != null) {
            String versionKey = null;
            List<Activity> activities = new ArrayList<>();
            List<Activity> deletedActivities = new ArrayList<>();
            int maxVersion = 0;
            int index = 0;
            // Entries without an "id" become null and are skipped. Missing fields read through
            // optInt and optBoolean default to 0 and false.
            while (index < activitiesJson.length()) {
                JSONObject item = activitiesJson.optJSONObject(index);
                if (!item.has("id")) {
                    activity = null;
                } else {
                    activity = new Activity();
                    activity.id = item.optInt("id");
                    activity.categoryId = item.optInt("activity_category_id");
                    activity.name = app.utils.AppUtils.optString(item, "name");
                    activity.description = app.utils.AppUtils.optString(item, "description");
                    activity.photoUrl = app.utils.AppUtils.optString(item, "photo");
                    activity.videoUrl = app.utils.AppUtils.optString(item, "video");
                    activity.position = item.optInt("position");
                    activity.start = item.optInt("start");
                    activity.end = item.optInt("end");
                    activity.canRegister = item.optBoolean("can_register");
                    activity.hideDates = item.optBoolean("hideDates");
                    activity.totalCount = item.optInt("amountLimit");
                    activity.usedCount = item.optInt("usedCounter");
                    activity.status = app.utils.AppUtils.optString(item, "status");
                    // versionKey is set only once an entry with an id has been parsed, so a list
                    // with no usable entries never writes a version.
                    versionKey = "ACTIVITY_VERSION";
                    int version = item.optInt("version");
                    // Keeps the largest version among all parsed entries, deleted ones included;
                    // e.g. versions 3, 7 and 5 leave maxVersion at 7. Since it starts at 0,
                    // versions that are all 0 or missing never raise a stored value above the
                    // default of 0.
                    if(maxVersion<version) {
                        maxVersion = version;
                    }
                }

                // status "d" marks a deleted entry
                if (activity != null) {
                    // TextUtils.equals accepts a null status, and such an entry falls through to
                    // the saved list.
                    if (TextUtils.equals(activity.status, "d")) {
                        deletedActivities.add(activity);
                    } else {
                        activities.add(activity);
                    }
                }

                ++index;
            }
            
            // keep the highest version received
            if (!TextUtils.isEmpty(versionKey)) {
                // The preference key joins the version key with the current language; e.g.
                // "ACTIVITY_VERSION" and language "en" give "ACTIVITY_VERSIONen", so each language
                // keeps its own version. If the stored value is 6, a maxVersion of 7 replaces it,
                // while a stored 9 stays unchanged.
                EncryptedPrefs preferences = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
                if (maxVersion > preferences.getInt(versionKey + MKApp.getInstance().getConfig().language, 0)) {
                    preferences.putInt(versionKey + MKApp.getInstance().getConfig().language, maxVersion);
                }
            }

            // Saved entries are inserted in one transaction and deleted entries are removed in a
            // second one. If the insert throws, endTransaction in the finally block rolls it back
            // without setTransactionSuccessful, the exception propagates, and the delete step is
            // never reached.
            ActivityDao_Impl savedDao = (ActivityDao_Impl) api.database.activityDao();
            Activity[] saved = activities.toArray(new Activity[0]);
            savedDao.db.assertNotMainThread();
            savedDao.db.beginTransaction();
            try {
                savedDao.insertionAdapter.insert(saved);
                savedDao.db.setTransactionSuccessful();
            } finally {
                savedDao.db.endTransaction();
            }
            ActivityDao_Impl deletedDao = (ActivityDao_Impl) api.database.activityDao();
            Activity[] deleted = deletedActivities.toArray(new Activity[0]);
            deletedDao.db.assertNotMainThread();
            deletedDao.db.beginTransaction();
            try {
                deletedDao.deletionAdapter.handleMultiple(deleted);
                deletedDao.db.setTransactionSuccessful();
            } finally {
                deletedDao.db.endTransaction();
            }
        }

        // Categories go through the same steps as activities, with "ACTIVITY_CATEGORY_VERSION" as
        // the version key and fewer fields per entry.
        JSONArray categoriesJson = json.optJSONArray("activity_categories");
        if (categoriesJson != null) {
            String versionKey = null;
            List<ActivityCategory> categories = new ArrayList<>();
            List<ActivityCategory> deletedCategories = new ArrayList<>();
            int maxVersion = 0;
            int index = 0;
            while (index < categoriesJson.length()) {
                JSONObject item = categoriesJson.optJSONObject(index);
                ActivityCategory category;
                if (!item.has("id")) {
                    category = null;
                } else {
                    category = new ActivityCategory();
                    category.id = item.optInt("id");
                    category.name = app.utils.AppUtils.optString(item, "name");
                    category.photoUrl = app.utils.AppUtils.optString(item, "photo");
                    category.position = item.optInt("position");
                    category.status = app.utils.AppUtils.optString(item, "status");
                    versionKey = "ACTIVITY_CATEGORY_VERSION";
                    int version = item.optInt("version");
                    if(maxVersion<version) {
                        maxVersion = version;
                    }
                }

                if (category != null) {
                    if (TextUtils.equals(category.status, "d")) {
                        deletedCategories.add(category);
                    } else {
                        categories.add(category);
                    }
                }

                ++index;
            }
            if (!TextUtils.isEmpty(versionKey)) {
                EncryptedPrefs preferences = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
                if (maxVersion > preferences.getInt(versionKey + MKApp.getInstance().getConfig().language, 0)) {
                    preferences.putInt(versionKey + MKApp.getInstance().getConfig().language, maxVersion);
                }
            }
            
            ActivityCategoryDao_Impl savedDao = (ActivityCategoryDao_Impl) api.database.activityCategoryDao();
            ActivityCategory[] saved = categories.toArray(new ActivityCategory[0]);
            savedDao.db.assertNotMainThread();
            savedDao.db.beginTransaction();
            try {
                savedDao.insertionAdapter.insert(saved);
                savedDao.db.setTransactionSuccessful();
            } finally {
                savedDao.db.endTransaction();
            }
            ActivityCategoryDao_Impl deletedDao = (ActivityCategoryDao_Impl) api.database.activityCategoryDao();
            ActivityCategory[] deleted = deletedCategories.toArray(new ActivityCategory[0]);
            deletedDao.db.assertNotMainThread();
            deletedDao.db.beginTransaction();
            try {
                deletedDao.deletionAdapter.handleMultiple(deleted);
                deletedDao.db.setTransactionSuccessful();
            } finally {
                deletedDao.db.endTransaction();
            }
        }

        // mark the activities the user is registered for
        JSONArray myActivities = json.optJSONArray("my_activities");
        if (myActivities != null) {
            for (int i = 0; i < myActivities.length(); ++i) {
                // optInt returns 0 for an element that isn't a number. Only the flag is set: rows
                // whose ids are absent from the list keep any earlier registered value, and an id
                // with no matching row updates nothing.
                int activityId = myActivities.optInt(i);
                SupportSQLiteDatabase writable = api.database.getOpenHelper().getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("registered", Integer.valueOf(1));
                // The 4 is the conflict algorithm argument, the value of
                // SQLiteDatabase.CONFLICT_IGNORE. The id is passed as a string bound to the
                // placeholder.
                writable.update("Activity", 4, values, "id = ?", new String[]{"" + activityId});
            }
        }
    }

    /**
     * Requests the combined activities and categories list, with the stored category and activity
     * versions as path segments; e.g. versions 3 and 12 give apiUrl +
     * "/3/12/activities-integrated.json" plus the query string. Returns the enqueued Call so the
     * caller can cancel it.
     */
    public okhttp3.Call fetchIntegrated(final ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();

        okhttp3.Call call = newGetCall(config.apiUrl + '/' + getConfigInt("ACTIVITY_CATEGORY_VERSION") + '/' + getConfigInt("ACTIVITY_VERSION") + "/activities-integrated.json" + buildQueryParams());
        call.enqueue(new okhttp3.Callback() {
            @Override // okhttp3.Callback
            public void onResponse(okhttp3.Call requestCall, okhttp3.Response response) {
                // The body is read before the status check so that the error path can also pass it
                // to handleResponse.
                JSONObject body = ActivityApi.this.readJson(response);
                if (response.isSuccessful()) {
                    // Stored before the callback runs, so a callback that reads the database sees
                    // the new rows.
                    ActivityApi.storeActivities(ActivityApi.this, body);
                    ActivityApi.this.deliverSuccess(callback, body);
                    return;
                }

                // DeferredFetch repeats this same request with the same callback if handleResponse
                // runs it.
                ActivityApi.this.handleResponse(response, body, callback, new DeferredFetch(ActivityApi.this, callback));
            }

            @Override // okhttp3.Callback
            public void onFailure(okhttp3.Call requestCall, IOException exception) {
                // A network failure gets no repeat task; only the callback is notified.
                ActivityApi.this.notifyFailure(callback);
            }
        });
        return call;
    }

    /**
     * Registers the user for one activity. The id is wrapped in a JSON array that is sent as a
     * string; e.g. 42 gives {"activities":"[42]"}. A successful reply goes through storeActivities
     * just like a fetch, so any lists it carries, such as "my_activities", update the same tables.
     */
    public void registerActivity(final int activityId, final ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.userUrl + "/activity/register.json" + buildQueryParams();
        JSONObject bodyJson = new JSONObject();
        JSONArray bodyArray = new JSONArray();
        bodyArray.put(activityId);
        try {
            bodyJson.put("activities", bodyArray.toString());
        } catch(JSONException e) {
            e.printStackTrace();
        }
        
        okhttp3.Call call = newJsonCall(url, bodyJson);
        call.enqueue(new okhttp3.Callback() {
            @Override // okhttp3.Callback
            public void onResponse(okhttp3.Call requestCall, okhttp3.Response response) {
                JSONObject responseJson = ActivityApi.this.readJson(response);
                if (response.isSuccessful()) {
                    ActivityApi.storeActivities(ActivityApi.this, responseJson);
                    ActivityApi.this.deliverSuccess(callback, responseJson);
                    return;
                }

                // DeferredRegister keeps activityId, so a repeated request targets the same
                // activity.
                ActivityApi.this.handleResponse(response, responseJson, callback, new DeferredRegister(ActivityApi.this, activityId, callback));
            }

            @Override // okhttp3.Callback
            public void onFailure(okhttp3.Call requestCall, IOException exception) {
                ActivityApi.this.notifyFailure(callback);
            }
        });
    }
}
