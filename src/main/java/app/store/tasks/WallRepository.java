/*
 * Keeps a per-conference local copy of wall posts, likes and comments in a Room database, and
 * exchanges them with the conference server over OkHttp. Each network method reads the shared app
 * config, builds a URL from its userUrl or baseUrl plus buildQueryParams(), enqueues the call, and
 * answers the ResultCallback on OkHttp's background callback thread. Successful fetch and post
 * responses go through importWall or importWallEntry. These parse the JSON with parseWallEntry or
 * parseComment, split the rows on status "d" into delete and insert lists, and write them inside a
 * transaction. Sync versions read with getConfigInt go into request URLs and bodies, while parsing
 * records the highest version it sees.
 */
package app.store.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.conference.ApiClient;
import app.conference.AppConfig2;
import app.conference.ConferenceDatabase;
import app.conference.ConferenceSync;
import app.network.auth.ResultCallback;
import app.model.ChatRoom;
import app.model.Comment;
import app.model.SyncVersions;
import app.utils.AppUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.elnobex.mkonferencja.MKApp;
import pl.elnobex.mkonferencja.manager.wall.WallDatabase;

public class WallRepository extends ApiClient {

    /**
     * Room database that holds this conference's posts; wall entries go through messageDao(), and
     * the liked flag is also written directly through the open helper.
     */
    public final WallDatabase wallDatabase;
    /**
     * Conference hash the database name is built from; kept so callers can tell which conference
     * this repository serves.
     */
    public final String wallKey;

    /**
     * Opens one database file per conference: a hash "abc" gives the database "wall_abc". With
     * fallbackToDestructiveMigration, Room drops and rebuilds the tables whenever the schema
     * version changes and no migration is given, so stored posts are lost and refetched.
     */
    public WallRepository(Context context, String conferenceHash) {
        super(context);
        this.wallKey = conferenceHash;
        this.wallDatabase = Room.databaseBuilder(this.context, WallDatabase.class, "wall_" + wallKey)
                .fallbackToDestructiveMigration()
                .build();
    }

    /**
     * Fetches the integrated wall list for the stored versions. With WALL_VERSION 12,
     * PARTICIPANTS_VERSION 3 and TAG_VERSION 5 the path is "/wall/12/3/5/list-integrated.json".
     * The returned Call lets the caller cancel the request.
     */
    public Call fetchWall(ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        // Must run before userUrl is read, since every URL here is built from the config fields.
        config.ensureConfigured();
        String url = config.userUrl + "/wall/" + getConfigInt("WALL_VERSION") +
                "/" + getConfigInt("PARTICIPANTS_VERSION") + "/" + getConfigInt("TAG_VERSION") +
                "/list-integrated.json" + buildQueryParams();

        Call call = get(url);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject responseJson = readJson(response);

                if (response.isSuccessful()) {
                    // The callback receives the response JSON only when importWall reports a
                    // change, that is, when "wall_entries" was non-empty. Otherwise it receives
                    // null, even though likes, tags and users may still have been imported.
                    final JSONObject result = importWall(WallRepository.this, responseJson) ? responseJson : null;
                    deliverSuccess(callback, result);
                } else {
                    // Non-success statuses go to handleResponse with a task object that captures
                    // this repository and the callback, so that handler can act on the same
                    // request.
                    handleResponse(response, responseJson, callback, new ApplyXTask(WallRepository.this, callback));
                }
            }
        });

        return call;
    }


    /**
     * Applies a wall list response to the database and reports whether any wall entries were
     * present. Entries are parsed first, then written as one batch. Liked ids are then applied row
     * by row, and tags and users are handed to ConferenceSync. A missing or empty "wall_entries"
     * array skips the batch and leaves the result false.
     */
    public static boolean importWall(final WallRepository repo, final JSONObject json) {
        boolean changed = false;

        JSONArray wallEntries = json.optJSONArray("wall_entries");
        if (!AppUtils.isEmpty(wallEntries)) {
            changed = true;

            final ArrayList<ChatRoom> toInsert = new ArrayList<>();
            final ArrayList<ChatRoom> toDelete = new ArrayList<>();
            // One SyncVersions object is shared by every parsed entry, so after the loop it holds
            // the highest "version" in the batch. For versions 3, 7 and 5 it ends at 7.
            final SyncVersions versions = new SyncVersions();

            for (int i = 0; i < wallEntries.length(); i++) {
                ChatRoom wallEntry = repo.parseWallEntry(wallEntries.optJSONObject(i), versions);
                // parseWallEntry returns null for objects without an "id"; those are dropped from
                // both lists.
                if (wallEntry != null) {
                    if (TextUtils.equals(wallEntry.status, "d")) {
                        toDelete.add(wallEntry);
                    } else {
                        toInsert.add(wallEntry);
                    }
                }
            }

            // The batch write is attempted a second time if the first throws. A failure on the
            // second attempt is dropped, and the method still returns true.
            try {
                repo.saveEntries(versions, toInsert, toDelete);
            } catch (Exception e) {
                try {
                    repo.saveEntries(versions, toInsert, toDelete);
                } catch (Exception e2) {
                }
            }
        }

        // "liked" is an array of wall entry ids. Each listed row gets liked = 1. Ids that are not
        // listed are left unchanged, not cleared.
        JSONArray liked = json.optJSONArray("liked");
        if (!AppUtils.isEmpty(liked)) {
            for (int i = 0; i < liked.length(); i++) {
                int wallEntryId = liked.optInt(i);
                ContentValues values = new ContentValues();
                values.put("liked", 1);
                // The id is bound as a string argument for the "id = ?" placeholder.
                String[] args = new String[]{"" + wallEntryId};

                SupportSQLiteDatabase writableDatabase = repo.wallDatabase.getOpenHelper().getWritableDatabase();
                writableDatabase.update("WallMessage", 4, values, "id = ?", args);
            }
        }
        // Tags and users are synced even when the wall part of the response was empty.
        ConferenceSync.syncTags(repo, json.optJSONArray("tags"));
        ConferenceSync.syncUsers(repo, json.optJSONArray("users"));
        return changed;
    }

    /**
     * Applies the response for a single post: the post itself, keyed by the given id, and its
     * comment list. The top-level "liked" flag overrides the one on the parsed entry. A post with
     * status "d" is deleted and any other post is upserted. Comments are written as one
     * transactional batch, with each comment's wallEntryId forced to the id passed in.
     */
    public static void importWallEntry(final WallRepository repo, final int wallEntryId, final JSONObject json) {
        final boolean liked = json.optBoolean("liked");
        final JSONObject entry = json.optJSONObject("wall_entry");
        if (entry != null) {
            final ChatRoom wallEntry = repo.parseWallEntry(entry, new SyncVersions());
            if (wallEntry != null) {
                wallEntry.liked = liked;
                try {
                    if (TextUtils.equals(wallEntry.status, "d")) {
                        repo.wallDatabase.messageDao().delete(wallEntry);
                    } else {
                        repo.wallDatabase.messageDao().upsert(wallEntry);
                    }
                } catch (Exception e) {
                }
            }
        }

        JSONArray comments = json.optJSONArray("comments");
        if (comments != null) {
            ArrayList<Comment> toInsert = new ArrayList<>();
            ArrayList<Comment> toDelete = new ArrayList<>();
            SyncVersions syncVersions = new SyncVersions();
            for (int i = 0; i < comments.length(); i++) {
                Comment comment = WallRepository.parseComment(comments.optJSONObject(i), syncVersions);
                if (comment != null) {
                    comment.wallEntryId = wallEntryId;
                    if (TextUtils.equals(comment.status, "d")) {
                        toDelete.add(comment);
                    } else {
                        toInsert.add(comment);
                    }
                }
            }
            final RoomDatabase db = repo.wallDatabase;
            final ApplyBatchDaoTask task = new ApplyBatchDaoTask(repo, toInsert, toDelete, syncVersions);

            // The batch task runs inside a transaction. setTransactionSuccessful is reached only
            // if run() returns normally, so if run() throws, endTransaction rolls back every
            // comment insert and delete.
            db.beginTransaction();
            try {
                task.run();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if ((entry == null || entry.length() <= 0) && comments != null) {
            comments.length();
        }
    }

    /**
     * Maps one wall JSON object to a ChatRoom row and raises versions.maxVersion to this object's
     * "version" if it is higher. Objects without an "id" key give null. Missing numeric fields
     * default to 0 through optInt.
     */
    public final ChatRoom parseWallEntry(JSONObject json, SyncVersions versions) {
        if (!json.has("id")) {
            return null;
        }
        ChatRoom wallEntry = new ChatRoom();
        wallEntry.id = json.optInt("id");
        wallEntry.content = AppUtils.optString(json, "content");
        wallEntry.photo = AppUtils.optString(json, "photo");
        wallEntry.video = AppUtils.optString(json, "video");
        wallEntry.commentsCount = json.optInt("comments_count");
        wallEntry.likesCount = json.optInt("likes_count");
        wallEntry.createdBy = json.optInt("createdBy");
        wallEntry.updatedAt = json.optInt("updatedAt");
        wallEntry.createdAt = json.optInt("createdAt");
        wallEntry.status = AppUtils.optString(json, "status");

        final JSONArray usersLikedJson = json.optJSONArray("users_liked");
        // The liked-users array is kept as its JSON text. A missing array is stored as an empty
        // string rather than null.
        wallEntry.usersLiked = usersLikedJson != null ? usersLikedJson.toString() : "";

        int version = json.optInt("version");
        if (versions.maxVersion < version) {
            versions.maxVersion = version;
        }
        // Every wall entry reports under the single key "WALL_VERSION", the same key fetchWall and
        // postEntry read back.
        versions.versionKey = "WALL_VERSION";
        return wallEntry;
    }

    /**
     * Same mapping as parseWallEntry for comments. The version key is per post, so a comment on
     * post 42 gives "WALL_COMMENTS_VERSION42", the key that postComment and fetchComments read for
     * post 42.
     */
    private static Comment parseComment(JSONObject json, SyncVersions versions) {
        if (!json.has("id")) {
            return null;
        }
        Comment comment = new Comment();
        comment.id = json.optInt("id");
        comment.content = AppUtils.optString(json, "content");
        comment.wallEntryId = json.optInt("wall_entry_id");
        comment.createdBy = json.optInt("createdBy");
        comment.createdAt = json.optInt("createdAt");
        comment.status = AppUtils.optString(json, "status");

        int version = json.optInt("version");
        if (versions.maxVersion < version) {
            versions.maxVersion = version;
        }
        versions.versionKey = "WALL_COMMENTS_VERSION" + comment.wallEntryId;
        return comment;
    }

    /**
     * Posts a new wall entry as a multipart form with the current sync versions and an optional
     * photo and video. On success the response is imported like a wall list, so the new post and
     * anything else returned are stored before the callback.
     */
    public void postEntry(final File photo, final File video, final String message, final ResultCallback<JSONObject> callback) {
        final MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM)
                .addFormDataPart("device_type", "android")
                .addFormDataPart("app_version", "1.23.16")
                .addFormDataPart("version", getConfigInt("WALL_VERSION") + "")
                .addFormDataPart("participantsVersion", getConfigInt("PARTICIPANTS_VERSION") + "")
                .addFormDataPart("tagsVersion", getConfigInt("TAG_VERSION") + "");

        try {
            builder.addFormDataPart("message", message);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (photo != null) {
            // The uploaded part gets a random UUID name, so the local file name is never sent.
            // Photos are always labelled image/jpeg.
            String fileName = UUID.randomUUID().toString() + ".jpeg";
            builder.addFormDataPart("photo", fileName, RequestBody.create(photo, MediaType.get("image/jpeg")));
        }
        if (video != null) {
            video.length();
            // Videos get a random .mp4 name and are labelled video/mp4, whatever the file holds.
            String fileName = UUID.randomUUID().toString() + ".mp4";
            builder.addFormDataPart("video", fileName, RequestBody.create(video, MediaType.get("video/mp4")));
        }

        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.userUrl + "/wall/post.json" + buildQueryParams();
        Call call = postMultipart(url, builder);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject responseJson = readJson(response);

                if (response.isSuccessful()) {
                    // The import result is ignored here; the callback always receives the raw
                    // response JSON.
                    importWall(WallRepository.this, responseJson);
                    deliverSuccess(callback, responseJson);
                } else {
                    // The retry-side task keeps both files, the message and the callback, so the
                    // same upload can be rebuilt.
                    handleResponse(response, responseJson, callback, new ApplyFileTask(WallRepository.this, photo, video, message, callback));
                }
            }
        });
    }


    /**
     * Writes a parsed wall batch. ApplyBatchTask receives both lists and the collected versions
     * and runs inside one transaction. If it throws, the exception reaches the caller after
     * endTransaction has rolled the batch back.
     */
    public final void saveEntries(SyncVersions versions, ArrayList<ChatRoom> toInsert, ArrayList<ChatRoom> toDelete) {
        RoomDatabase db = wallDatabase;
        final ApplyBatchTask task = (new ApplyBatchTask(this, toInsert, toDelete, versions));

        db.beginTransaction();
        try {
            task.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sends a like or unlike for a post. The local row changes only after the server accepts it.
     */
    public void sendLike(final ChatRoom entry, final boolean like, final ResultCallback<JSONObject> callback) {
        final JSONObject json = new JSONObject();
        try {
            json.put("like", like);
            json.put("device_type", "android");
            json.put("app_version", "1.23.16");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.userUrl + "/" + "wall/" + entry.id + "/like.json" + buildQueryParams();
        Call call = postJson(url, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json = readJson(response);

                if (response.isSuccessful()) {
                    // This mutates the caller's ChatRoom object before upserting it, so a UI
                    // holding that object sees the new flag as well.
                    entry.liked = like;
                    wallDatabase.messageDao().upsert(entry);
                    notifyEmpty(callback);
                } else {
                    handleResponse(response, json, callback, new ApplyFlagTask(WallRepository.this, entry, like, callback));
                }
            }
        });
    }

    /**
     * Reports a post, or one of its comments. The message is trimmed and left out when blank, and
     * "comment" is sent only for ids above zero. A report with neither field posts an empty JSON
     * object.
     */
    public void reportEntry(final ChatRoom entry, final String message, final int commentId, final ResultCallback<JSONObject> callback) {
        final JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(message.trim())) {
                json.put("message", message.trim());
            }
            if (commentId > 0) {
                json.put("comment", commentId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.userUrl + "/" + "wall/" + entry.id + "/report.json" + buildQueryParams();
        Call call = postJson(url, json);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json = readJson(response);

                if (response.isSuccessful()) {
                    // A report changes nothing locally; success only signals the callback.
                    notifyEmpty(callback);
                } else {
                    handleResponse(response, json, callback, new ApplyKeyIndexTask(WallRepository.this, entry, message, commentId, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }
        });
    }

    /**
     * Posts a comment together with the comment version stored for that post, under the same
     * per-post key parseComment builds.
     */
    public void postComment(final int entryId, final String message, final ResultCallback<JSONObject> callback) {
        final JSONObject json = new JSONObject();
        try {
            json.put("message", message);
            json.put("device_type", "android");
            json.put("app_version", "1.23.16");
            json.put("comments_version", getConfigInt("WALL_COMMENTS_VERSION" + entryId));
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.userUrl + "/wall/" + entryId + "/comment.json" + buildQueryParams();
        Call call = postJson(url, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject responseJson = readJson(response);

                if (response.isSuccessful()) {
                    // The response is read as a single-post payload, so the post and its comment
                    // list are refreshed in the database before notifyEmpty.
                    importWallEntry(WallRepository.this, entryId, responseJson);
                    notifyEmpty(callback);
                } else {
                    handleResponse(response, responseJson, callback, new ApplyKeyTask(WallRepository.this, entryId, message, callback));
                }
            }
        });
    }

    /**
     * Fetches one post with its comments, imports them, then reads the stored row back and returns
     * it with its author's participant record attached.
     */
    public Call fetchComments(final int entryId, final ResultCallback<ChatRoom> callback) {
        // The callback is held only weakly, so a pending request does not keep a closed screen
        // alive. If it has been collected, get() yields null and that null is what reaches the
        // notify and deliver helpers.
        final WeakReference<ResultCallback<ChatRoom>> callbackRef = new WeakReference<>(callback);

        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        // The path combines the global wall version with the per-post comment version. For post 42
        // at versions 12 and 4 it is "/wall/42/12/4/get.json".
        String url = config.userUrl + "/wall/" + entryId + "/" +
                getConfigInt("WALL_VERSION") + "/" + getConfigInt("WALL_COMMENTS_VERSION" + entryId) +
                "/get.json" + buildQueryParams();

        Call call = get(url);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callbackRef.get());
            }

            @Override
            public void onResponse(Call c, Response response) {
                JSONObject json = readJson(response);

                if (response.isSuccessful()) {
                    importWallEntry(WallRepository.this, entryId, json);

                    // Read back from the database instead of built from the JSON, so the result
                    // reflects the row as stored after the import. It is null if the post was
                    // deleted or never stored.
                    ChatRoom result = findWallEntry(entryId);
                    if (result != null) {
                        // attach the author's participant record
                        result.participant = ConferenceDatabase.getParticipant(context, result.createdBy);
                    }
                    deliverSuccess(callbackRef.get(), result);
                } else {
                    handleResponse(response, json, callbackRef.get(), new ApplyYTask(WallRepository.this, entryId, callbackRef));
                }
            }
        });
        return call;
    }

    /**
     * Synchronous DAO read on the calling thread; returns whatever getMessage gives for an unknown
     * id.
     */
    public ChatRoom findWallEntry(int entryId) {
        return wallDatabase.messageDao().getMessage(entryId);
    }

    /**
     * Stored posts matching the LIKE pattern, in the given sort order, each with its author's
     * participant record.
     */
    public ArrayList<ChatRoom> getWallMessages(String query, int sortOrder) {
        // The DAO result is copied into a new ArrayList so the participant assignments below apply
        // to this returned list.
        ArrayList<ChatRoom> messages = new ArrayList<>(wallDatabase.messageDao().getMessages(query, sortOrder));
        for (ChatRoom message : messages) {
            // One participant lookup per row, so the cost grows with the number of messages
            // returned.
            message.participant = ConferenceDatabase.getParticipant(context, message.createdBy);
        }
        return messages;
    }

    /**
     * Deletes the user's own post through the userUrl endpoint. The local row is removed only
     * after success, and the same ChatRoom is passed back to the callback.
     */
    public void deleteEntry(final ChatRoom entry, final ResultCallback<ChatRoom> callback) {
        final JSONObject json = new JSONObject();
        try {
            json.put("device_type", "android");
            json.put("app_version", "1.23.16");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.userUrl + "/wall/" + entry.id + "/delete.json" + buildQueryParams();
        Call call = postJson(url, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject readJson = readJson(response);

                if (response.isSuccessful()) {
                    wallDatabase.messageDao().delete(entry);
                    deliverSuccess(callback, entry);
                } else {
                    handleResponse(response, readJson, callback, new ApplyEntryTask(WallRepository.this, entry, callback));
                }
            }
        });
    }

    /**
     * Admin variant of deleteEntry with the same local effect. It only differs in the endpoint and
     * in the task handed to handleResponse.
     */
    public void deleteEntryAsAdmin(final ChatRoom entry, final ResultCallback<ChatRoom> callback) {
        final JSONObject json = new JSONObject();
        try {
            json.put("device_type", "android");
            json.put("app_version", "1.23.16");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        // Admin deletion goes through baseUrl with the configured conferenceId, not through userUrl.
        String url = config.baseUrl + "/api/1/admin/secured/" + MKApp.getInstance().getConfig().conferenceId + "/wall-entry/" + entry.id + "/delete.json" + buildQueryParams();
        Call call = postJson(url, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject readJson = readJson(response);
                if (response.isSuccessful()) {
                    wallDatabase.messageDao().delete(entry);
                    deliverSuccess(callback, entry);
                } else {
                    handleResponse(response, readJson, callback, new ApplyEntryUpdateTask(WallRepository.this, entry, callback));
                }
            }
        });
    }

    /**
     * Deletes a comment through the admin endpoint by id. On success it only notifies the
     * callback. No comment row is removed locally here; the deletion reaches the database when a
     * later comments fetch returns that comment with status "d".
     */
    public void deleteComment(final int commentId, final ResultCallback<JSONObject> callback) {
        final JSONObject json = new JSONObject();
        try {
            json.put("device_type", "android");
            json.put("app_version", "1.23.16");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.baseUrl + "/api/1/admin/secured/" + MKApp.getInstance().getConfig().conferenceId + "/wall-comment/" + commentId + "/delete.json" + buildQueryParams();
        Call call = postJson(url, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject responseJson = readJson(response);

                if (response.isSuccessful()) {
                    notifyEmpty(callback);
                } else {
                    handleResponse(response, responseJson, callback, new ApplyIndexTask(WallRepository.this, commentId, callback));
                }
            }
        });
    }
}
