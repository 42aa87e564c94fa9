/*
 * Keeps a local SQLite copy of chat rooms and messages in step with a remote chat API, and sends,
 * deletes and fetches over OkHttp. Each network method builds its URL from the app config, often
 * with stored sync versions in the path, and enqueues the call. On success it parses the JSON and
 * writes rows inside one transaction, then passes the highest version it saw to storeVersion. On
 * an unsuccessful response it hands handleResponse a Runnable that would repeat the same call.
 * Reads go straight to the inner ChatDatabaseHelper, whose database file is named after chatKey,
 * so each chatKey has its own store.
 */
package app.core.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import app.conference.ApiClient;
import app.conference.AppConfig2;
import app.conference.ConferenceDatabase;
import app.conference.ConferenceSync;
import app.network.auth.ResultCallback;
import app.network.auth.UserApi;
import app.model.Participant;
import app.model.SyncVersions;
import app.model.User;
import app.utils.AppUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.elnobex.mkonferencja.MKApp;

/**
 * Data access helper for chat rooms and their messages. Exposes coarse methods for loading and
 * persisting conversations backed by the remote API.
 */
public class ChatRepository extends ApiClient {
    /**
     * Owns the per-chatKey SQLite file; every query and write in this class goes through this
     * helper.
     */
    public final ChatDatabaseHelper database;
    /**
     * Suffix of the chat and rooms version keys built here and also the database file name, so two
     * chatKeys keep separate rooms, messages and versions.
     */
    public final String chatKey;

    /**
     * A field that can be replaced, so callers holding the previous instance keep the old one.
     */
    public MutableLiveData<ChatData> rooms = new MutableLiveData<>();

    /** Tells the observers of rooms that the rooms changed at timestamp. */
    public void updateRooms(long timestamp) {
        // postValue may be called from any thread and delivers on the main thread; if several
        // posts happen before delivery, observers see only the latest ChatData.
        rooms.postValue(new ChatData(timestamp));
    }

    /**
     * chatKey must be assigned before the helper is built, because the helper's constructor reads
     * it as the database file name; this.context comes from the ApiClient super constructor.
     */
    public ChatRepository(Context context, String chatKey) {
        super(context);
        this.chatKey = chatKey;
        this.database = new ChatDatabaseHelper(this.context);
    }

    /**
     * Builds a ChatRoom from one server JSON object; missing numeric fields become 0 through
     * optInt. It also raises versions.maxVersion to the room's version and points versionKey at
     * this chatKey's rooms key. For rooms with versions 3, 7 and 5, maxVersion ends at 7 unless it
     * already held more.
     */
    public static ChatRoom parseRoom(ChatRepository repository, JSONObject json, SyncVersions versions) {
        ChatRoom room = new ChatRoom();
        room.id = json.optInt("id");
        room.name = AppUtils.optStringOrNull(json, "name");
        room.type = json.optInt("type");
        room.position = json.optInt("position");
        room.messageCount = json.optInt("messageCount");
        room.createdBy = json.optInt("createdBy");
        room.interlocutor = json.optInt("interlocutor");
        room.timestamp = json.optInt("lastMessageDate_ts");
        room.status = AppUtils.optStringOrNull(json, "status");
        room.topic = AppUtils.optStringOrNull(json, "chatRoomTopic");
        room.token = AppUtils.optStringOrNull(json, "token");
        int version = json.optInt("version");
        if (versions.maxVersion < version) {
            versions.maxVersion = version;
        }
        versions.versionKey = "CHAT_ROOMS_VERSION" + repository.chatKey;
        return room;
    }

    /**
     * optJSONArray gives null when the response has no "messages" array, and saveMessages writes
     * nothing when AppUtils.isEmpty reports the array empty.
     */
    public static void saveMessagesJson(ChatRepository repository, JSONObject json) {
        repository.saveMessages(json.optJSONArray("messages"));
    }

    /**
     * Parses and stores the single message at the top level of a response in its own transaction
     * and returns it.
     */
    public static ChatMessage saveMessageInTransaction(ChatRepository repository, JSONObject json) {
        SQLiteDatabase db = repository.database.getWritableDatabase();
        db.beginTransaction();
        ChatMessage message = null;
        try {
            // A fresh SyncVersions per call, so only this message's version reaches storeVersion.
            SyncVersions versions = new SyncVersions();
            message = repository.parseMessage(json, versions);
            ChatDatabaseHelper.saveMessage(repository.database, message);
            db.setTransactionSuccessful();
            // Runs after setTransactionSuccessful, so the version is stored only when parsing and
            // saving did not throw; any throw in the try is swallowed and endTransaction then
            // rolls the write back.
            repository.storeVersion(versions);
        } catch (Exception ignored) {
        } finally {
            db.endTransaction();
        }
        // Null when parseMessage threw before assignment; deliverSuccess then receives null.
        return message;
    }

    /**
     * Sends a message with an optional photo attachment.
     *
     * @param photo            Local image file, or {@code null} to send no photo.
     * @param message          Optional text accompanying the photo.
     * @param roomId           The target room identifier.
     * @param userId           The sender's user id.
     * @param callback         Invoked with the persisted chat message or failure information.
     */
    public void sendPhotoMessage(
            final File photo,
            String message,
            final int roomId,
            final int userId,
            final ResultCallback<ChatMessage> callback
    ) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // roomId -1 leaves out room_id, yet the version key two lines down still ends in -1.
        if (roomId != -1) {
            builder.addFormDataPart("room_id", "" + roomId);
        }
        builder.addFormDataPart("message", message);
        builder.addFormDataPart("user_id", "" + userId);
        // Key example: chatKey "k" and roomId 5 give "CHAT_VERSIONk5", the same key that
        // parseMessage sets for messages of room 5.
        builder.addFormDataPart("version", "" + this.getVersion("CHAT_VERSION" + this.chatKey + roomId));
        if (photo != null) {
            // The uploaded name is a random UUID, so it never depends on the local file's name.
            String filename = UUID.randomUUID().toString() + ".jpeg";
            MediaType mediaType = MediaType.get("image/jpeg");
            builder.addFormDataPart("photo", filename, okhttp3.RequestBody.create(photo, mediaType));
        }

        AppConfig2 env = MKApp.getInstance().getConfig();
        env.ensureConfigured();
        String apiUrl = env.userUrl;
        String url = apiUrl + "/chat/message.json" + this.queryParams();
        Call call = this.postMultipart(url, builder);

        // OkHttp runs these callbacks on its background threads, so the database writes below stay
        // off the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    // The returned message is saved in one transaction, then any "messages" array
                    // of the same response in a second one, before the caller is told.
                    ChatMessage message = saveMessageInTransaction(ChatRepository.this, json);
                    saveMessagesJson(ChatRepository.this, json);
                    deliverSuccess(callback, message);
                } else {
                    // The task, if run, resends the same photo, text, room and user with the same
                    // callback.
                    ChatRepository.this.handleResponse(response, json, callback, new app.core.chat.SendPhotoTask(ChatRepository.this, photo, message, roomId, userId, callback));
                }
            }
        });
    }

    /**
     * Removes a stored chat message both remotely and locally.
     */
    public void deleteMessage(final ChatMessage message, final ResultCallback<JSONObject> callback) {
        // A failing put only prints its stack trace; the request is still sent with whatever
        // fields were set.
        JSONObject params = new JSONObject();
        try {
            params.put("device_type", "android");
            params.put("app_version", "1.23.16");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppConfig2 env = MKApp.getInstance().getConfig();
        env.ensureConfigured();
        String apiUrl = env.baseUrl;
        String conferenceId = MKApp.getInstance().getConfig().conferenceId;
        // Built on baseUrl, not userUrl: conference id "12" and message id 345 give baseUrl +
        // "/api/1/admin/secured/12/chat/345/delete.json".
        String path = apiUrl + "/api/1/admin/secured/" + conferenceId + "/chat/" + message.id + "/delete.json";
        String url = path + this.queryParams();
        Call call = this.post(url, params);

        call.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            public void onResponse(Call call, Response response) {
                JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    // The local row is removed only after the server accepts the delete, so a
                    // failed call leaves the message in the database.
                    ChatDatabaseHelper.deleteMessage(database, message);
                    notifyEmpty(callback);
                } else {
                    ChatRepository.this.handleResponse(response, json, callback, new app.core.chat.DeleteMessageTask(ChatRepository.this, message, callback));
                }
            }
        });
    }

    /**
     * Loads the list of chat rooms visible to the user and stores them in the local database.
     *
     * @param groups   Optional filters describing which groups to include in the sync payload.
     * @param callback Invoked with the server response or failure details.
     */
    public Call fetchRoomsIntegrated(final JSONArray groups, final ResultCallback<JSONObject> callback) {
        // With null groups the request body is an empty JSON object.
        JSONObject params = new JSONObject();
        if (groups != null) {
            try {
                JSONArray ids = new JSONArray();
                int i = 0;

                // Only the ids are sent: groups [{"id":4},{"id":9}] become "groups":[4,9].
                for (int length = groups.length(); i < length; ++i) {
                    JSONObject item = groups.optJSONObject(i);
                    ids.put(item.optInt("id"));
                }

                // Reached only when every item is an object; a null item makes optInt throw inside
                // the loop, the catch prints it, and the request goes out with no groups key.
                params.put("groups", ids);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppConfig2 env = MKApp.getInstance().getConfig();
        env.ensureConfigured();
        // The path carries three stored versions: this chatKey's rooms version, then the
        // participants and tag versions.
        String url = env.userUrl + "/chat/" + this.getVersion("CHAT_ROOMS_VERSION" + this.chatKey) + "/" + this.getVersion("PARTICIPANTS_VERSION") + "/" + this.getVersion("TAG_VERSION") + "/rooms-integrated.json" + this.queryParams();
        Call call = this.post(url, params);

        call.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            public void onResponse(Call call, Response response) {
                JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    JSONArray users = json.optJSONArray("users");
                    ConferenceSync.syncUsers(ChatRepository.this, users);
                    JSONArray rooms = json.optJSONArray("rooms");
                    // Users are synced first, then the group filter runs; its boolean decides
                    // below whether the stored rooms are wiped.
                    boolean noRooms = ConferenceSync.applyGroupFilter(ChatRepository.this.context, groups, json, MKApp.getInstance().getDatabase());
                    if (!AppUtils.isEmpty(rooms)) {
                        SQLiteDatabase db = ChatRepository.this.database.getWritableDatabase();
                        db.beginTransaction();
                        // The wipe happens after beginTransaction, so if the loop below throws,
                        // endTransaction rolls the deleted rooms back together with the new ones.
                        if (noRooms) {
                            ChatRepository.this.database.getWritableDatabase().delete("ChatRoom", null, null);
                            ChatRepository.this.removeConfig("CHAT_ROOMS_VERSION" + ChatRepository.this.chatKey);
                        }

                        try {
                            SyncVersions versions = new SyncVersions();
                            int i = 0;
                            for (int length = rooms.length(); i < length; ++i) {
                                JSONObject roomJson = rooms.optJSONObject(i);
                                ChatRoom room = parseRoom(ChatRepository.this, roomJson, versions);
                                // Status "d" removes the room by id; any other status replaces the
                                // whole row.
                                if (TextUtils.equals(room.status, "d")) {
                                    ChatDatabaseHelper.deleteRoom(ChatRepository.this.database, room);
                                } else {
                                    ChatDatabaseHelper.saveRoom(ChatRepository.this.database, room);
                                }
                            }

                            db.setTransactionSuccessful();
                            // Stored only when every room was written without an exception.
                            ChatRepository.this.storeVersion(versions);
                        } catch (Exception ignored) {
                        } finally {
                            db.endTransaction();
                        }
                    }

                    JSONArray tags = json.optJSONArray("tags");
                    ConferenceSync.syncTags(ChatRepository.this, tags);
                    // The caller gets null instead of the response when rooms is missing or empty,
                    // even though users and tags were still synced.
                    if (AppUtils.isEmpty(rooms)) {
                        json = null;
                    }

                    deliverSuccess(callback, json);
                } else {
                    ChatRepository.this.handleResponse(response, json, callback, new app.core.chat.FetchRoomsTask(ChatRepository.this, groups, callback));
                }
            }
        });
        // The returned Call lets the caller cancel the request before its callback runs.
        return call;
    }

    /**
     * Loads historical messages for a room and merges them into the local store.
     *
     * @param roomId   The room identifier.
     * @param index    Index sent in the request path.
     * @param callback Invoked with the server response describing the fetched messages.
     */
    public void fetchMessagesIntegrated(int roomId, int index, final ResultCallback<JSONObject> callback) {
        AppConfig2 env = MKApp.getInstance().getConfig();
        env.ensureConfigured();
        String baseUrl = env.userUrl;
        // Example: roomId 5 and index 0 give "/chat/5/0/" followed by the room's chat version, the
        // participants version, the tag version and "/messages-integrated.json".
        String url = baseUrl + "/chat/" + roomId + "/" + index + "/" + this.getVersion("CHAT_VERSION" + this.chatKey + roomId) + "/" + this.getVersion("PARTICIPANTS_VERSION") + "/" + this.getVersion("TAG_VERSION") + "/messages-integrated.json" + this.queryParams();
        Call call = this.get2(url);

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json = readJson(response);
                JSONArray tags;
                if (response.isSuccessful()) {
                    // Messages are written before tags and users are synced; the caller is then
                    // told of success with no payload.
                    ChatRepository.saveMessagesJson(ChatRepository.this, json);
                    tags = json.optJSONArray("tags");
                    ConferenceSync.syncTags(ChatRepository.this, tags);
                    JSONArray users = json.optJSONArray("users");
                    ConferenceSync.syncUsers(ChatRepository.this, users);
                    notifyEmpty(callback);
                } else {
                    ChatRepository.this.handleResponse(response, json, callback, new app.core.chat.FetchMessagesTask(ChatRepository.this, roomId, index, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }
        });
    }

    /**
     * Looks up a room by identifier from the local database.
     *
     * @param roomId The room identifier.
     * @return The cached {@link ChatRoom} or {@code null} if not present.
     */
    public ChatRoom getRoom(int roomId) {
        ChatRoom room = null;
        // The signed-in user is loaded so readRoom can name a private room after the other person.
        final UserApi userApi = new UserApi(this.database.context);
        User currentUser = userApi.loadCurrentUser();

        SQLiteDatabase db = this.database.getReadableDatabase();
        // id is the primary key, so at most one row matches; with none the loop never runs and
        // null is returned.
        Cursor cursor = db.rawQuery("SELECT * FROM ChatRoom WHERE id = ?", new String[]{String.valueOf(roomId)});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            room = this.database.readRoom(cursor, currentUser);
            cursor.moveToNext();
        }

        cursor.close();
        return room;
    }

    /**
     * The stored private room (type 0) shared with the given participant, or null when there is
     * none or nobody is signed in.
     */
    public ChatRoom findPrivateRoom(int userId) {
        // Returns null when nobody is signed in, even if a matching row exists.
        User currentUser = new UserApi(this.database.context).loadCurrentUser();
        if (currentUser == null) {
            return null;
        }
        ChatRoom room = null;
        String id = String.valueOf(userId);
        // The participant may be stored in either createdBy or interlocutor; LIMIT 1 keeps the
        // first matching row.
        Cursor cursor = this.database.getReadableDatabase().rawQuery(
                "SELECT * FROM ChatRoom WHERE type = 0 AND (createdBy = ? OR interlocutor = ?) LIMIT 1", new String[]{id, id});
        if (cursor.moveToFirst()) {
            room = this.database.readRoom(cursor, currentUser);
        }
        cursor.close();
        return room;
    }

    /** The stored messages of a room, oldest first. */
    public ArrayList<ChatMessage> getMessages(int roomId) {
        // Only six columns are read, so status, topic and token stay unset on the returned
        // messages.
        ArrayList<ChatMessage> messages = new ArrayList<>();
        Cursor cursor = this.database.getReadableDatabase().rawQuery(
                "SELECT id, message, room_id, createdBy, timestamp, photo FROM ChatMessage WHERE room_id = ? ORDER BY timestamp ASC, id ASC",
                new String[]{String.valueOf(roomId)});
        // The cursor starts before the first row, so moveToNext also visits the first; ties in
        // timestamp are ordered by id.
        while (cursor.moveToNext()) {
            ChatMessage message = new ChatMessage();
            message.id = cursor.getInt(0);
            message.message = cursor.getString(1);
            message.roomId = cursor.getInt(2);
            message.createdBy = cursor.getInt(3);
            message.timestamp = cursor.getInt(4);
            message.photo = cursor.getString(5);
            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    /**
     * Unlike parseRoom, status, topic and token use optString, which gives an empty string rather
     * than null when a key is absent; saveMessages relies on status being non-null.
     */
    public final ChatMessage parseMessage(JSONObject json, SyncVersions versions) {
        ChatMessage message = new ChatMessage();
        message.id = json.optInt("id");
        message.message = AppUtils.optStringOrNull(json, "message");
        message.photo = AppUtils.optStringOrNull(json, "photo");
        message.roomId = json.optInt("room_id");
        message.createdBy = json.optInt("createdBy");
        message.timestamp = json.optInt("createdAt_ts");
        message.status = json.optString("status");
        message.topic = json.optString("chatRoomTopic");
        message.token = json.optString("token");
        int version = json.optInt("version");
        if (versions.maxVersion < version) {
            versions.maxVersion = version;
        }

        // Rewritten on every call, so for a batch the version is stored under the room of the last
        // message parsed.
        versions.versionKey = "CHAT_VERSION" + this.chatKey + message.roomId;
        return message;
    }

    /**
     * Saves a collection of messages to the database; messages with status "d" are deleted
     * instead.
     */
    public void saveMessages(JSONArray messages) {
        // Null or empty input writes nothing and stores no version.
        if (!AppUtils.isEmpty(messages)) {
            SQLiteDatabase db = this.database.getWritableDatabase();
            db.beginTransaction();

            try {
                SyncVersions versions = new SyncVersions();
                int i = 0;

                for (int length = messages.length(); i < length; ++i) {
                    JSONObject json = messages.optJSONObject(i);
                    ChatMessage message = this.parseMessage(json, versions);
                    // "d" removes the row with this id; any other status goes to saveMessage.
                    if (message.status.compareTo("d") == 0) {
                        ChatDatabaseHelper.deleteMessage(this.database, message);
                    } else {
                        ChatDatabaseHelper.saveMessage(this.database, message);
                    }
                }

                db.setTransactionSuccessful();
                // Only the highest version in the batch is stored, and only when no message threw.
                this.storeVersion(versions);
            } catch (Exception ignored) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Sends a text-only message to the remote API and persists the response locally on success.
     */
    public void sendMessage(final int roomId, final String message, final int userId, final ResultCallback<ChatMessage> callback) {
        // roomId -1 and userId -1 leave room_id and user_id out of the body.
        JSONObject params = new JSONObject();

        try {
            params.put("message", message);
            if (roomId != -1) {
                params.put("room_id", roomId);
            }

            if (userId != -1) {
                params.put("user_id", userId);
            }

            // The key is built even when roomId is -1, e.g. "CHAT_VERSION" + chatKey + "-1".
            params.put("version", this.getVersion("CHAT_VERSION" + this.chatKey + roomId));
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppConfig2 env = MKApp.getInstance().getConfig();
        env.ensureConfigured();
        String baseUrl = env.userUrl;
        String url = baseUrl + "/chat/message.json" + this.queryParams();
        Call call = this.post(url, params);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    // As in sendPhotoMessage: the returned message is saved first, then any
                    // "messages" array, then the caller receives the saved message.
                    ChatMessage message2 = saveMessageInTransaction(ChatRepository.this, json);
                    saveMessagesJson(ChatRepository.this, json);
                    deliverSuccess(callback, message2);
                } else {
                    // The task, if run, resends the same room, text and user with the same
                    // callback.
                    ChatRepository.this.handleResponse(response, json, callback, new app.core.chat.SendMessageTask(ChatRepository.this, roomId, message, userId, callback));
                }

            }
        });
    }

    /**
     * An inner class rather than a static one, because it reads the enclosing repository's chatKey
     * for its file name and calls removeConfig during upgrades.
     */
    public class ChatDatabaseHelper extends SQLiteOpenHelper {
        /**
         * Encapsulates SQLite operations for chat rooms and messages, handling schema migrations
         * across previous releases of the app.
         */

        public final Context context;
        /**
         * Same value as chatKey; onUpgrade uses it to delete the whole database file.
         */
        public final String dbName;
        public static final int FIRST_VERSION = 0;

        public ChatDatabaseHelper(Context context) {
            // The file is named by chatKey and the schema version is 6; a file created with a
            // lower version goes through onUpgrade on first open.
            super(context, ChatRepository.this.chatKey, (CursorFactory) null, 6);
            this.dbName = ChatRepository.this.chatKey;
            this.context = context;
        }

        public void onCreate(SQLiteDatabase db) {
            // A new file gets the current schema at once, including photo, chatRoomTopic and token
            // that onUpgrade adds to older files; room status is never stored.
            db.execSQL("CREATE TABLE 'ChatRoom' ('id' integer PRIMARY KEY, 'name' text, 'type' integer, 'position' integer, 'messageCount' integer, 'createdBy' integer, 'interlocutor' integer, 'timestamp' integer, 'chatRoomTopic' text, 'token' text);");
            db.execSQL("CREATE TABLE 'ChatMessage' ('id' integer PRIMARY KEY, 'message' text, 'room_id' integer, 'createdBy' integer, 'read' integer DEFAULT 0, 'timestamp' integer, 'photo' text);");
        }

        /**
         * replace overwrites the whole row with the same id, so columns not set here would be
         * reset; avatar, empty and status are not stored.
         */
        public static void saveRoom(ChatDatabaseHelper databaseHelper, ChatRoom room) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", room.id);
            values.put("name", room.name);
            values.put("type", room.type);
            values.put("position", room.position);
            values.put("messageCount", room.messageCount);
            values.put("createdBy", room.createdBy);
            values.put("interlocutor", room.interlocutor);
            values.put("timestamp", room.timestamp);
            values.put("chatRoomTopic", room.topic);
            values.put("token", room.token);
            db.replace("ChatRoom", null, values);
        }

        /**
         * The steps run in order, one after another: an old version of 4 runs the last two blocks,
         * and an old version of 5 runs only the last.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 4) {
                this.context.deleteDatabase(this.dbName);
                this.context.openOrCreateDatabase(ChatRepository.this.chatKey, 0, null);
            }

            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE 'ChatMessage' ADD 'photo' text;");
            }

            if (oldVersion < 6) {
                // Clears this chatKey's rooms version in the same step that adds the two new room
                // columns.
                ChatRepository.this.removeConfig("CHAT_ROOMS_VERSION" + ChatRepository.this.chatKey);
                db.execSQL("ALTER TABLE 'ChatRoom' ADD 'chatRoomTopic' text;");
                db.execSQL("ALTER TABLE 'ChatRoom' ADD 'token' text;");
            }

        }

        public static void deleteMessage(ChatDatabaseHelper databaseHelper, ChatMessage message) {
            // Deletes by id only; an id with no row changes nothing.
            databaseHelper.getWritableDatabase().delete("ChatMessage", "id = ?", new String[]{"" + message.id});
        }

        public static void saveMessage(ChatDatabaseHelper databaseHelper, ChatMessage message) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", message.id);
            values.put("message", message.message);
            values.put("room_id", message.roomId);
            values.put("createdBy", message.createdBy);
            values.put("read", 0);
            values.put("timestamp", message.timestamp);
            values.put("photo", message.photo);

            try {
                // Conflict mode 2 is the library's abort mode, so an id already stored keeps its
                // old row; any exception is swallowed so the caller's loop and transaction go on.
                db.insertWithOnConflict("ChatMessage", null, values, 2);
            } catch (Exception ignored) {
            }

        }

        public static void deleteRoom(ChatDatabaseHelper databaseHelper, ChatRoom room) {
            databaseHelper.getWritableDatabase().delete("ChatRoom", "id = ?", new String[]{"" + room.id});
        }

        /**
         * Expects a cursor over all ChatRoom columns in schema order. When user is null, a type 0
         * room keeps its stored name.
         */
        public final ChatRoom readRoom(Cursor cursor, User user) {
            // Columns are read by position, matching the ChatRoom table order from onCreate; a
            // different column order would fill the wrong fields.
            ChatRoom room = new ChatRoom();
            room.id = cursor.getInt(0);
            room.name = cursor.getString(1);
            room.type = cursor.getInt(2);
            room.position = cursor.getInt(3);
            int messageCount = cursor.getInt(4);
            // empty comes from the server's stored count, before the local messages are
            // subtracted.
            room.empty = messageCount == 0;
            String roomId = "" + room.id;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor2 = db.rawQuery("SELECT count(*) FROM ChatMessage WHERE room_id = ?", new String[]{roomId});
            cursor2.moveToFirst();

            int messagesParsed = 0;
            while (!cursor2.isAfterLast()) {
                messagesParsed = cursor2.getInt(0);
                cursor2.moveToNext();
            }

            cursor2.close();
            // Stored count minus messages held locally: a room stored with 12 whose database holds
            // 9 messages gets messageCount 3.
            room.messageCount = messageCount - messagesParsed;
            room.createdBy = cursor.getInt(5);
            room.interlocutor = cursor.getInt(6);
            room.timestamp = cursor.getInt(7);
            room.topic = cursor.getString(8);
            room.token = cursor.getString(9);
            // The other party is createdBy when the signed-in user is the interlocutor, otherwise
            // the interlocutor; with no participant record the stored name and no avatar remain.
            if (room.type == 0 && user != null) {
                int userId;
                if (user.id == room.interlocutor) {
                    userId = room.createdBy;
                } else {
                    userId = room.interlocutor;
                }

                Participant meetingSlot = ConferenceDatabase.getParticipant(this.context, userId);
                if (meetingSlot != null) {
                    // An empty firstName falls back to nick; otherwise the name is firstName and
                    // lastName joined by a space.
                    room.name = AppUtils.isEmpty(meetingSlot.firstName) ? meetingSlot.nick : meetingSlot.firstName + " " + meetingSlot.lastName;
                    room.avatar = meetingSlot.photo;
                }
            }

            return room;
        }
    }
}
