/*
 * Reads and writes the signed-in user's data for the current conference, and wraps the
 * user-related HTTP calls. The static helpers parse the JSON stored under "userConfData" in the
 * EncryptedPrefs store named "config_" plus conferenceId. From it they answer questions about
 * groups, roles, public status and profile completeness, so they see whatever fetchUserWithTags or
 * another saveUserConfig caller last stored. The instance methods build URLs from AppConfig2,
 * enqueue OkHttp calls and report to a ResultCallback, either by posting to mainHandler or through
 * the inherited helpers; a failed response goes to handleResponse together with a runnable built
 * from the original arguments. The user record itself is kept separately, in the "global" store
 * under "user": saveUser writes it and loadCurrentUser reads it.
 */
package app.network.auth;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.conference.AppConfig;
import app.conference.AppConfig2;
import app.conference.ApiClient;
import app.conference.ConferenceDatabase;
import app.conference.ConferenceRepository;
import app.conference.ConferenceSync;
import app.conference.EncryptedPrefs;
import app.model.AgendaGroup;
import app.model.Conference;
import app.model.ConferenceGroup;
import app.model.ConferenceItem;
import app.model.Session;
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
import org.json.JSONException;
import org.json.JSONObject;

import pl.elnobex.mkonferencja.MKApp;
import pl.elnobex.mkonferencja.manager.PushMessagingService;

/**
 * handle user <code>api</code> calls
 */
public class UserApi extends ApiClient {

    /**
     * Used by refreshUserIfStale: true when the fetch ends in onSuccess, false when it ends in
     * onError. It is not called at all when the refresh is skipped.
     */
    public interface RefreshCallback {
        void onResult(boolean success);
    }

    /**
     * The Context goes to ApiClient; the instance methods use the inherited context field for
     * broadcasts, notifications and AppConfig instances.
     */
    public UserApi(Context context) {
        super(context);
    }

    /**
     * Returns null when no config is stored, the user has no hotelRoom key, or the value is empty,
     * because getUserField folds all three into null.
     */
    public static String getHotelRoom() {
        return getUserField("hotelRoom");
    }

    /**
     * Keyed by the current conference id, so switching conference changes which stored config
     * every static reader below sees. Returns an empty string when nothing is stored.
     */
    public static String getUserConfigData() {
        AppConfig2 config = MKApp.getInstance().getConfig();
        return loadUserConfig(config.conferenceId);
    }

    /**
     * Takes any id, which lets logout read the config stored for each conference's groupGuid and
     * not only the current one. The empty-string default is what callers test with
     * TextUtils.isEmpty.
     */
    public static String loadUserConfig(String userId) {
        EncryptedPrefs prefs = new EncryptedPrefs("config_" + userId, false);
        return prefs.getString2("userConfData", "");
    }

    /**
     * Builds one AgendaGroup per entry of user.groups. A missing config, a missing user or groups
     * key, or malformed JSON all give an empty list, never null.
     */
    public static ArrayList<AgendaGroup> getGroups() {
        String json;
        JSONObject user;
        JSONArray groups;
        ArrayList<AgendaGroup> groupList = new ArrayList<>();
        json = getUserConfigData();
        if (!TextUtils.isEmpty(json)) {
            try {
                user = new JSONObject(json).optJSONObject("user");
                if (user != null) {
                    groups = user.optJSONArray("groups");
                    if (groups != null) {
                        for (int i = 0; i < groups.length(); i++) {
                            // A non-object entry makes group null; the resulting exception is
                            // swallowed by the catch below, so the list keeps only the groups read
                            // before that entry.
                            JSONObject group = groups.optJSONObject(i);
                            AgendaGroup agendaGroup = new AgendaGroup();
                            agendaGroup.id = group.optInt("id");
                            agendaGroup.name = group.optString("name");
                            groupList.add(agendaGroup);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return groupList;
    }

    /**
     * True for role ROLE_BACKEND or ROLE_SUPER_ADMIN, or when the user object has admin set to
     * true. For example, role ROLE_PUSHER with no admin key gives false, and so do a parse failure
     * and a missing user object.
     */
    public static boolean isAdmin() {
        String json = getUserConfigData();
        if (TextUtils.isEmpty(json)) return false;
        boolean admin = false;

        try {
            JSONObject user = new JSONObject(json).optJSONObject("user");
            if (user != null) {
                String role = AppUtils.optString(user, "role");
                admin = TextUtils.equals(role, "ROLE_BACKEND")
                        || TextUtils.equals(role, "ROLE_SUPER_ADMIN")
                        || user.optBoolean("admin", false);
            }
        } catch (JSONException ignored) {
        }

        return admin;
    }

    /**
     * Needs both names plus at least one way to make contact. For example, firstName "A", lastName
     * "B", an empty contactEmail and contactPhone "123" is complete; if the phone is also empty,
     * the profile is incomplete.
     */
    public static boolean isProfileComplete() {
        String json = getUserConfigData();
        if (TextUtils.isEmpty(json)) return false;
        boolean validProfile = false;

        try {
            JSONObject user = new JSONObject(json).optJSONObject("user");
            if (user != null) {
                String first = AppUtils.optString(user, "firstName");
                String last = AppUtils.optString(user, "lastName");
                String email = AppUtils.optString(user, "contactEmail");
                String phone = AppUtils.optString(user, "contactPhone");
                validProfile = !TextUtils.isEmpty(first)
                        && !TextUtils.isEmpty(last)
                        && (!TextUtils.isEmpty(email) || !TextUtils.isEmpty(phone));
            }
        } catch (JSONException ignored) {
        }

        return validProfile;
    }

    /**
     * Every admin can push; apart from admins, only role ROLE_PUSHER qualifies. A missing or empty
     * role comes back from getUserField as null, which TextUtils.equals treats as different from
     * the constant.
     */
    public static boolean canPush() {
        return isAdmin() || TextUtils.equals(getUserField("role"), "ROLE_PUSHER");
    }

    /**
     * Returns true at the first entry of slugs that equals the id of one of the user's groups. For
     * example, slugs [3,7] against groups with ids 7 and 9 returns true at 7. With no stored user
     * it returns false. Despite the parameter name, entries are compared as ints, and optInt reads
     * a non-numeric entry as 0.
     */
    public static boolean hasAnyGroup(JSONArray slugs) {
        JSONArray userGroups = getGroupsArray();
        if (userGroups == null) return false;

        for (int i = 0; i < slugs.length(); i++) {
            int slug = slugs.optInt(i);
            for (int j = 0; j < userGroups.length(); j++) {
                if (slug == userGroups.optJSONObject(j).optInt("id")) return true;
            }
        }
        return false;
    }

    /**
     * Reads the stored config of the current conference id, in the same way as getUserConfigData.
     */
    public static boolean isPublic() {
        AppConfig2 config = MKApp.getInstance().getConfig();
        return isPublicProfile(config.conferenceId);
    }

    /**
     * Uses getBoolean rather than optBoolean. If isPublic is missing or can't be converted to a
     * boolean, the JSONException it throws is caught and the method returns false.
     */
    public static boolean isPublicProfile(String userId) {
        String json = loadUserConfig(userId);
        if (TextUtils.isEmpty(json)) return false;

        try {
            JSONObject user = new JSONObject(json).optJSONObject("user");
            if (user != null) {
                return user.getBoolean("isPublic");
            }
        } catch (JSONException ignored) {
        }

        return false;
    }

    /**
     * Stores the raw text for the current conference id. fetchUserWithTags passes the whole
     * response body here, so the top-level object must contain a user key for the readers above to
     * find anything.
     */
    public static void saveUserConfig(String content) {
        AppConfig2 config = MKApp.getInstance().getConfig();

        String conferenceId = config.conferenceId;
        EncryptedPrefs prefs = new EncryptedPrefs("config_" + conferenceId, false);
        prefs.putString2("userConfData", content);
    }

    /**
     * Treats an absent key and an empty value alike and returns null for both, so callers can
     * compare against null or use TextUtils.equals. For example, a stored "hotelRoom": "" returns
     * null, not "".
     */
    public static String getUserField(String name) {
        String json = getUserConfigData();
        if (TextUtils.isEmpty(json)) return null;

        String value = null;
        try {
            JSONObject user = new JSONObject(json).optJSONObject("user");
            if (user != null && user.has(name)) {
                value = AppUtils.optString(user, name);
                if (TextUtils.isEmpty(value)) value = null;
            }
        } catch (JSONException ignored) {
        }

        return value;
    }

    /**
     * Has three outcomes. It returns null when no config is stored, the JSON fails to parse, or
     * there is no user object; an empty array when the user has no groups key; and otherwise the
     * groups array. The array is parsed afresh on each call, so changing it has no effect on the
     * stored data. hasAnyGroup and fetchUserWithTags test for the null case.
     */
    public static JSONArray getGroupsArray() {
        JSONArray groups = null;
        String json = getUserConfigData();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject user = jsonObject.optJSONObject("user");
                if (user != null) {
                    groups = user.optJSONArray("groups");
                    if (groups == null) {
                        groups = new JSONArray();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return groups;
    }

    /**
     * Goes through the required ids in order and, for each one, appends the name of every user
     * group with that id followed by ", ". For example, required [2,5] with user groups {id 5,
     * "B"} and {id 2, "A"} gives "A, B, ", which is then trimmed to "A, B". Input that can't be
     * parsed, or no match, gives "".
     */
    public static String getGroupNames(String groupsStr) {
        StringBuilder groupNamesSb = new StringBuilder();

        String json = getUserConfigData();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray requiredGroups = new JSONArray(groupsStr);
                JSONObject jsonObject = new JSONObject(json);
                JSONObject user = jsonObject.optJSONObject("user");
                if (user != null) {
                    JSONArray groups = user.optJSONArray("groups");
                    if (groups != null) {

                        for (int i = 0; i < requiredGroups.length(); i++) { // requiredGroups
                            for (int j = 0; j < groups.length(); j++) { // user groups
                                JSONObject group = groups.optJSONObject(j);
                                if (requiredGroups.optInt(i) == group.optInt("id")) {
                                    groupNamesSb.append(group.optString("name")).append(", ");
                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {
            }
        }

        String groupNames = groupNamesSb.toString();
        // The check keeps substring from running on an empty string, where length - 2 would be
        // negative.
        if (!groupNames.isEmpty()) {
            groupNames = groupNames.substring(0, groupNames.length() - 2);
        }
        return groupNames;
    }

    /**
     *
     * @return stored user, or null if none is saved or it can't be parsed
     */
    public User loadCurrentUser() {
        // The global store is opened with the same arguments saveUser uses to write it, so the two
        // must stay in step for the stored record to be found. Only a JSONException while parsing
        // makes the method return early.
        JSONObject jsonUser;
        String json;
        EncryptedPrefs prefs;

        try {
            prefs = new EncryptedPrefs("global", true);
            json = prefs.getString2("user", "");
            if (TextUtils.isEmpty(json)) return null;
            jsonUser = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        User user = new User();

        // id falls back to 0, but saveUser never stores a user whose id is missing or 0.
        user.id = jsonUser.optInt("id", 0);
        user.nick = AppUtils.optString(jsonUser, "nick");
        user.contactEmail = AppUtils.optString(jsonUser, "contactEmail");

        user.socialFacebook = AppUtils.optString(jsonUser, "socialFacebook");
        user.socialLinkedin = AppUtils.optString(jsonUser, "socialLinkedin");
        user.socialTwitter = AppUtils.optString(jsonUser, "socialTwitter");
        user.socialYouTube = AppUtils.optString(jsonUser, "socialYouTube");
        user.socialInstagram = AppUtils.optString(jsonUser, "socialInstagram");
        user.socialXing = AppUtils.optString(jsonUser, "socialXing");
        user.socialEndomondo = AppUtils.optString(jsonUser, "socialEndomondo");

        user.firstName = AppUtils.optString(jsonUser, "firstName");
        user.lastName = AppUtils.optString(jsonUser, "lastName");
        user.title = AppUtils.optString(jsonUser, "title");
        user.company = AppUtils.optString(jsonUser, "company");
        user.bio = AppUtils.optString(jsonUser, "bio");
        user.photo = AppUtils.optString(jsonUser, "photo");
        user.contactPhone = AppUtils.optString(jsonUser, "contactPhone");

        AppUtils.optString(jsonUser, "customType"); // useless
        user.customType2 = AppUtils.optString(jsonUser, "customType2");
        AppUtils.optString(jsonUser, "customRegion");
        AppUtils.optString(jsonUser, "registrationId");

        // optBoolean yields false when either key is absent.
        user.administratedByMM = jsonUser.optBoolean("administratedByMM");
        user.changePassword = jsonUser.optBoolean("changePassword");

        return user;
    }

    /** The signed-in user, as {@link #loadCurrentUser()} reads it. */
    public User getUser() {
        // Reads the store afresh on every call, so each call returns a new User object.
        return loadCurrentUser();
    }

    /**
     * Sends a GET to apiBaseUrl/user.json. On success it saves the returned user object, sends the
     * local broadcast event-user-new-data and then passes the user object to callback on the main
     * thread. updateProfile calls this after a successful upload, so its caller gets the refreshed
     * user.
     */
    public void fetchUser(final ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();

        // Ensure conf exists
        config.ensureConfigured();

        String url = config.apiBaseUrl + "/user.json" + buildQueryParams();
        Call call = get2(url);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // The body is parsed before the status is checked, so the same json can reach
                // handleResponse when the request fails.
                final JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    final JSONObject user = json.optJSONObject("user");
                    // saveUser skips a null user or one with id 0, but the broadcast and the
                    // callback below still run with that value.
                    saveUser(user);
                    Intent intent = new Intent("event-user-new-data");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    // Posted to mainHandler because OkHttp runs enqueue callbacks on its own
                    // background thread.
                    mainHandler.post(() -> callback.onSuccess(user));
                    return;
                }
                handleResponse(response, json, callback, new SimpleRequestRunnable(UserApi.this, callback));
            }
        });
    }

    /**
     * Starts two separate requests. The first, user-with-tags.json under userUrl, syncs tags,
     * stores the whole response as the user config, applies the group filter and then reports to
     * callback. The second is fetchUser, whose result only triggers the profile-completion actions
     * when module 106 is enabled. The two can finish in either order, and callback only hears
     * about the first one.
     */
    public void fetchUserWithTags(final ResultCallback<JSONObject> callback) {
        AppConfig2 appConfig2 = MKApp.getInstance().getConfig();
        // The id is captured now, so the refresh time is written to the AppConfig of the
        // conference that was current when the request began.
        final String currentUserId = appConfig2.conferenceId;


        AppConfig2 config = MKApp.getInstance().getConfig();

        // Ensure conf exists
        config.ensureConfigured();

        String url = config.userUrl;
        // For example, userUrl ".../g" and TAG_VERSION 3 give ".../g/3/user-with-tags.json" plus
        // the query parameters.
        url += "/" + getConfigInt("TAG_VERSION");
        url += "/user-with-tags.json" + buildQueryParams();

        Call call = get2(url);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    final JSONArray tagsJson = json.optJSONArray("tags");
                    ConferenceSync.syncTags(UserApi.this, tagsJson);

                    if (json.has("user")) { // sync user groups
                        // The groups stored before this response are read first, because
                        // saveUserConfig on the next line replaces them; applyGroupFilter receives
                        // both the old array and the new user object. A null result becomes an
                        // empty array, so the filter always gets an array.
                        JSONArray prefetchedGroups = getGroupsArray();
                        if (prefetchedGroups == null) {
                            prefetchedGroups = new JSONArray();
                        }
                        // The whole response is saved, not just its user object, which matches the
                        // user-key path the static readers expect.
                        saveUserConfig(json.toString());
                        ConferenceDatabase db = MKApp.getInstance().getDatabase();
                        ConferenceSync.applyGroupFilter(context, prefetchedGroups, json.optJSONObject("user"), db);
                    }

                    AppConfig appConfig = new AppConfig(context, currentUserId);
                    long currentTime = System.currentTimeMillis();
                    // refreshUserIfStale measures its seven-minute window from this timestamp. It
                    // is written only after a successful response, so failed attempts don't
                    // postpone the next refresh.
                    appConfig.configStore.putLong2("userConfLastRefresh", currentTime);

                    deliverSuccess(callback, json);
                    return;
                }
                handleResponse(response, json, callback, new CompleteRunnable(UserApi.this, callback));
            }

        });

        // Errors from this second request are ignored, and its success only matters for the module
        // check below.
        fetchUser(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject user) {

                AppConfig appConfig = MKApp.getInstance().getAppConfig();
                // getAppConfig can return null; in that case the actions are not sent.
                if (appConfig != null && appConfig.isModuleEnabled(106)) {
                    // The actions are sent with a callback that ignores the result, so nothing is
                    // reported back from here.
                    sendProfileCompletionActions(new NoOpResultCallback(UserApi.this));
                }
            }

            @Override
            public void onError(ApiResponse response) {
            }
        });
    }

    /**
     * A linear scan that compares each entry as an int. A null array gives false. A non-numeric
     * entry reads as 0, so containsId(0, ["x"]) returns true.
     */
    public boolean containsId(int id, JSONArray array) {
        if (array == null) return false;
        for (int i = 0; i < array.length(); i++) {
            if (array.optInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires both a non-empty access token and a stored user that can be parsed. A token without
     * a saved user, for example when saveUser skipped an id of 0, counts as logged out.
     */
    public boolean isLoggedIn() {
        AuthApiClient authApi = MKApp.getInstance().getAuthApi();
        Session session = authApi.getTokens();
        return session != null && !TextUtils.isEmpty(session.accessToken) && loadCurrentUser() != null;
    }

    /**
     *
     * @param logoutCode reason of the logout; 1, 2 and 3 show a message if the user was logged in
     */
    public void logout(int logoutCode) {
        // The order of steps matters. Everything that must survive is read before anything is
        // cleared: pin, salt, uuid, clearVersion, the current group, the current guid and whether
        // a user was signed in. Then tokens, per-conference stores and push topics are dropped,
        // the config is set up again, and the kept values are written back.
        MKApp.getInstance().setLoggedOut(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }

        // pin and salt are read before the reset below and written back at the end, so the user's
        // PIN survives a logout.
        EncryptedPrefs prefs = new EncryptedPrefs("publicConfig", false);
        String pin = prefs.getString2("pin", "");
        String salt = prefs.getString2("salt", "");

        ConferenceRepository conferenceRepo = MKApp.getInstance().getConferenceRepository();
        // The current group is captured now because the repository's fields are cleared further
        // down; its slug is needed to set up the config again.
        ConferenceGroup currentGroup = conferenceRepo.getCurrentGroup();

        String currentConferenceGuid = ConferenceRepository.getCurrentGuid();

        // Captured before the tokens are removed, because isLoggedIn would return false
        // afterwards. It decides whether a logout message is shown.
        boolean isLoggedIn = isLoggedIn();

        AuthApiClient authApi = MKApp.getInstance().getAuthApi();
        authApi.preferences.remove("accessToken");
        authApi.preferences.remove("refreshToken");
        AuthApiClient.cachedTokens = null;

        // Take uuid before it's deleted
        EncryptedPrefs publicPrefs = new EncryptedPrefs("publicConfig", false);
        // If no uuid is stored, a random one is generated here and saved at the end, so the device
        // keeps a single uuid from this logout on. clearVersion falls back to 4 when it is absent.
        String uuid = publicPrefs.getString2("uuid", UUID.randomUUID().toString());
        int clearVersion = publicPrefs.getInt2("clearVersion", 4);

        conferenceRepo.reset(false);

        // For each conference in the current group, with its groupGuid as s, this clears that
        // conference's config store and removes every push topic derived from s.
        ArrayList<Conference> conferenceList = conferenceRepo.getConferencesForGroup(currentConferenceGuid);
        for (Conference conf : conferenceList) {
            String s = conf.groupGuid;

            AppConfig conferenceConfig = new AppConfig(context, s, false);
            conferenceConfig.configStore.getPrefs().edit().clear().apply();

            PushMessagingService.Companion fcmHelper = PushMessagingService.Companion;

            AppConfig2 appConfig2 = MKApp.getInstance().getConfig();
            String language = appConfig2.language;
            // Topic names are s plus a suffix. For s "abc" and language "en", these lines remove
            // abc__en, abc_general, abc_chat and abc_wall_en.
            fcmHelper.removeTopic(s + "__" + language);

            fcmHelper.removeTopic(s + "_general");
            fcmHelper.removeTopic(s + "_chat");

            AppConfig2 config2 = MKApp.getInstance().getConfig();
            fcmHelper.removeTopic(s + "_wall_" + config2.language);

            AppConfig2 config = MKApp.getInstance().getConfig();
            // Tag topics come from the conference's own database. Each notification tag slug gives
            // s_slug_language, for example abc_news_en. The database is closed before the topics
            // are removed.
            ConferenceDatabase db = new ConferenceDatabase(context, s, config.language);
            ArrayList<ConferenceItem> tagSlugs = db.loadNotificationTags();
            db.close();
            for (ConferenceItem item : tagSlugs) {
                AppConfig2 config1 = MKApp.getInstance().getConfig();
                PushMessagingService.Companion fcmHelper2 = PushMessagingService.Companion;
                fcmHelper2.removeTopic(s + "_" + item.slug + "_" + config1.language);
            }

            // The user's groups are read from the config stored under s, in the same way as
            // getGroupsArray, and each group's slug gives a topic s_slug_language. A missing or
            // unparsable config, or an empty groups array, skips this step, and entries that
            // aren't objects are passed over.
            JSONArray userGroups = null;
            String userConfig = loadUserConfig(s);
            if (!TextUtils.isEmpty(userConfig)) {
                try {
                    JSONObject jsonObject = new JSONObject(userConfig);
                    JSONObject user = jsonObject.optJSONObject("user");
                    if (user != null) {
                        userGroups = user.optJSONArray("groups");
                        if (userGroups == null) {
                            userGroups = new JSONArray();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            if (userGroups != null && userGroups.length() > 0) {
                for (int i = 0; i < userGroups.length(); i++) {
                    JSONObject optJSONObject = userGroups.optJSONObject(i);
                    if (optJSONObject != null) {
                        AppConfig2 config1 = MKApp.getInstance().getConfig();
                        PushMessagingService.Companion companion = PushMessagingService.Companion;
                        companion.removeTopic(s + "_" + optJSONObject.optString("slug") + "_" + config1.language);
                    }
                }
            }
        }

        AppUtils.setSessionActive(context, false);

        // The active conference and group are cleared before getActiveConference is read back, so
        // what remains after the reset decides groupId. groupId stays null when no active
        // conference is returned.
        conferenceRepo.activeConference = null;
        conferenceRepo.currentGroup = null;
        conferenceRepo.clearActiveSlugs();

        // Reload config
        String groupId = null;
        // currentGroup was captured before the reset, so its slug still reaches initialize. When
        // there was no group, an empty slug is used.
        String groupSlug = currentGroup == null ? "" : currentGroup.slug;
        Conference activeConference = conferenceRepo.getActiveConference();
        if (activeConference != null) {
            groupId = activeConference.groupGuid;
        }
        AppConfig2 config1 = MKApp.getInstance().getConfig();
        config1.initialize(context, groupSlug, groupId);

        // Restore UUID and clear version
        publicPrefs = new EncryptedPrefs("publicConfig", false);
        // Written after initialize, so the values captured earlier replace whatever the reset and
        // the new setup left behind.
        publicPrefs.putString2("uuid", uuid);
        publicPrefs.putInt2("clearVersion", clearVersion);

        // Keep user's pin and salt, if any
        prefs.putString2("pin", pin);
        prefs.putString2("salt", salt);

        // Messages appear only if a user was signed in before this logout, so a repeated logout
        // stays silent. Codes 1 and 2 share one message, 3 shows another, and every other code
        // shows none.
        if (isLoggedIn) {
            if (logoutCode == 1 || logoutCode == 2) {
                mainHandler.post(new ShowLogoutErrorRunnable(this));
            }
            if (logoutCode == 3) {
                mainHandler.post(new AccessDeniedRunnable(this));
            }
        }

        // Sent last, after all state has been reset, so receivers see the logged-out state.
        Intent intent = new Intent("mmlogin-event-logout");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends a POST with device_token to apiBaseUrl/logout.json. Any HTTP response, whatever its
     * status, ends in the runnable built from callback. Only a network failure reaches onError,
     * with an ApiResponse built from 0 and null.
     */
    public void unregisterDevice(String deviceToken, final ResultCallback<JSONObject> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("device_token", deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppConfig2 config = MKApp.getInstance().getConfig();

        // Ensure conf exists
        config.ensureConfigured();

        String url = config.apiBaseUrl + "/logout.json" + buildQueryParams();
        Call call = postJson(url, params);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                final ApiResponse error = new ApiResponse(0, null);
                mainHandler.post(() -> callback.onError(error));
            }

            @Override
            public void onResponse(Call call, Response response) {
                readJson(response);
                mainHandler.post(new NullCallbackRunnable(callback));
            }
        });
    }

    /**
     * Does nothing when logged out or when there is no AppConfig, and refreshCallback is then
     * never called. Otherwise it fetches again unless the last successful refresh was less than
     * seven minutes ago; isRetry skips that check. For example, a refresh 5 minutes ago with
     * isRetry false returns early, while at 8 minutes, or with isRetry true, fetchUserWithTags
     * runs.
     */
    public void refreshUserIfStale(final RefreshCallback refreshCallback, boolean isRetry) {
        if (!isLoggedIn()) return;

        AppConfig appConfig = MKApp.getInstance().getAppConfig();
        if (appConfig == null) return;

        long lastRefresh = appConfig.configStore.getLong2("userConfLastRefresh", 0);
        long now = System.currentTimeMillis();
        // 7 * 60 * 1000 is 420000 ms. When no refresh time is stored, lastRefresh is 0 and now - 0
        // is far above that, so the first call always fetches.
        if (now - lastRefresh < 7 * 60 * 1000 // 7 minutes
                && !isRetry) return;

        fetchUserWithTags(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject user) {
                if (refreshCallback != null) {
                    refreshCallback.onResult(true);
                }
            }

            @Override
            public void onError(ApiResponse response) {
                if (refreshCallback != null) {
                    refreshCallback.onResult(false);
                }
            }
        });
    }

    /**
     * Overwrites the stored user only when the object has a non-zero id. A null object, or one
     * whose id is missing or 0, leaves the previous record in place.
     */
    public final void saveUser(JSONObject user) {
        if (user != null && user.optInt("id", 0) != 0) { // check that id is present
            EncryptedPrefs prefs = new EncryptedPrefs("global", true);
            prefs.putString2("user", user.toString());
        }
    }

    /**
     * Type 0 sends value as email to the email endpoint; any other type sends it as phone to the
     * sms endpoint. For example, type 1 posts {phone, guid} to
     * baseUrl/api/1/sms/reset-password.json plus the query parameters. Success is reported through
     * notifyEmpty, without the body.
     */
    public void requestPasswordReset(final int type, final String value, final ResultCallback<JSONObject> callback) {
        JSONObject params = new JSONObject();
        try {
            if (type == 0) {
                params.put("email", value);
            } else {
                params.put("phone", value);
            }
            params.put("guid", ConferenceRepository.getCurrentGuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder passwordResetUrlBuilder = new StringBuilder();

        AppConfig2 config = MKApp.getInstance().getConfig();

        // Ensure conf exists
        config.ensureConfigured();

        passwordResetUrlBuilder.append(config.baseUrl)
                .append("/api/1/")
                .append(type == 0 ? "email" : "sms")
                .append("/reset-password.json")
                .append(buildQueryParams());

        Call call = postJson(passwordResetUrlBuilder.toString(), params);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    notifyEmpty(callback);
                } else {
                    handleResponse(response, json, callback, new TypedRequestRunnable(UserApi.this, type, value, callback));
                }
            }
        });
    }

    /**
     *
     * @param pushToken Existing push token
     * @param refreshedToken Newly generated token
     */
    public void registerDevice(final String pushToken, final String refreshedToken, final String guid, final String slug, final String language, final ResultCallback<JSONObject> callback) {
        // Posts to apiBaseUrl/push.json without the buildQueryParams suffix the other requests
        // add. The old token, the new token, group id, conference slug, language and device type
        // all travel in the JSON body.
        StringBuilder pushUrl = new StringBuilder();

        AppConfig2 config = MKApp.getInstance().getConfig();
        pushUrl.append(config.apiBaseUrl).append("/push.json");
        final String url = pushUrl.toString();

        JSONObject params = new JSONObject();
        try {
            params.put("device_token", pushToken);
            params.put("new_device_token", refreshedToken);
            params.put("group_id", guid);
            params.put("conference", slug);
            params.put("language", language);
            params.put("device_type", "android");
            params.put("app_version", "1.23.16");
        } catch (JSONException e) {
        }

        Call call = postJson(url, params);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    notifyEmpty(callback);
                } else {
                    handleResponse(response, json, callback, new SixStringRequestRunnable(UserApi.this, pushToken, refreshedToken, guid, slug, language, callback));
                }
            }
        });
    }

    /**
     * Sends the profile fields as multipart form parts. On success it calls fetchUser with the
     * same callback, so the caller receives the freshly fetched user rather than this response.
     */
    public void updateProfile(final ResultCallback<JSONObject> callback, final User user, final File photo, final boolean removePhoto, final boolean changePassword) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        builder.addFormDataPart("nick", user.nick);
        builder.addFormDataPart("contactEmail", user.contactEmail);

        builder.addFormDataPart("firstName", user.firstName);
        builder.addFormDataPart("lastName", user.lastName);
        builder.addFormDataPart("title", user.title);
        builder.addFormDataPart("company", user.company);
        builder.addFormDataPart("bio", user.bio);

        builder.addFormDataPart("socialFacebook", user.socialFacebook);
        builder.addFormDataPart("socialTwitter", user.socialTwitter);
        builder.addFormDataPart("socialLinkedin", user.socialLinkedin);
        builder.addFormDataPart("socialYouTube", user.socialYouTube);
        builder.addFormDataPart("socialInstagram", user.socialInstagram);
        builder.addFormDataPart("socialXing", user.socialXing);
        builder.addFormDataPart("socialEndomondo", user.socialEndomondo);

        builder.addFormDataPart("contactPhone", user.contactPhone);

        if (changePassword) {
            builder.addFormDataPart("current", null);
            builder.addFormDataPart("new", null);
        }

        // A new photo is uploaded under a random .jpeg file name. removePhoto adds a part named
        // photo with the text -1. If both are set, both parts are sent.
        if (photo != null) {
            String fileName = UUID.randomUUID().toString() + ".jpeg";
            MediaType mediaType = MediaType.get("image/jpeg");
            builder.addFormDataPart("photo", fileName, okhttp3.RequestBody.create(photo, mediaType));
        }

        if (removePhoto) {
            builder.addFormDataPart("photo", "-1");
        }

        AppConfig2 config = MKApp.getInstance().getConfig();

        // Ensure conf exists
        config.ensureConfigured();

        String url = config.apiBaseUrl;
        url += "/user.json" + buildQueryParams();
        Call call = postMultipart(url, builder);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    fetchUser(callback);
                } else {
                    handleResponse(response, json, callback, new FileRequestRunnable(UserApi.this, callback, user, photo, removePhoto, changePassword));
                }
            }
        });
    }

    /**
     *
     * @param user fields to send
     */
    public void updateUser(final JSONObject user, final ResultCallback<JSONObject> callback) {

        // Posts the given fields to userUrl/user.json. On success it calls fetchUserWithTags with
        // the same callback, so success reaches the caller only after the user config and tags
        // have been refreshed. submitEmptyUserUpdate uses this with an empty object.
        AppConfig2 config2 = MKApp.getInstance().getConfig();

        // Ensure conf exists
        config2.ensureConfigured();

        String url = config2.userUrl;
        url += "/user.json" + buildQueryParams();
        Call call = postJson(url, user);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    fetchUserWithTags(callback);
                    return;
                }

                handleResponse(response, json, callback, new LoginRunnable(UserApi.this, callback));
            }
        });
    }

    /**
     * Will only fetch updated user profile, without submitting data
     */
    public void submitEmptyUserUpdate(final ResultCallback<JSONObject> callback) {
        JSONObject user = new JSONObject();
        updateUser(user, callback);
    }

    /**
     * Sends a single action object with four entries, each 1 when the stored photo, bio,
     * contactEmail or contactPhone is non-empty and 0 otherwise. For example, a user with only a
     * photo and an email gives {"15":1,"16":0,"17":1,"18":0}. If no user is stored, the exception
     * is caught and an empty array is still sent.
     */
    public void sendProfileCompletionActions(final ResultCallback<JSONObject> callback) {
        User user = loadCurrentUser();
        JSONArray array = new JSONArray();
        try {
            JSONObject data = new JSONObject();
            data.put("15", TextUtils.isEmpty(user.photo) ? 0 : 1);
            data.put("16", TextUtils.isEmpty(user.bio) ? 0 : 1);
            data.put("17", TextUtils.isEmpty(user.contactEmail) ? 0 : 1);
            data.put("18", TextUtils.isEmpty(user.contactPhone) ? 0 : 1);
            array.put(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendGamificationActions(array, callback);
    }

    /**
     *
     * @param nick  user's nick
     * @param current current password
     * @param newPassword new one
     */
    public void changePassword(final String nick, final String current, final String newPassword, final ResultCallback<JSONObject> callback) {
        // Posts nick, current and new as JSON to apiBaseUrl/user.json, the same path updateProfile
        // posts its form to. On success the callback receives the response body itself.
        JSONObject user = new JSONObject();
        try {
            user.put("nick", nick);
            user.put("current", current);
            user.put("new", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppConfig2 config = MKApp.getInstance().getConfig();

        // Ensure conf exists
        config.ensureConfigured();

        String url = config.apiBaseUrl + "/user.json" + buildQueryParams();
        Call call = postJson(url, user);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    deliverSuccess(callback, json);
                    return;
                }
                handleResponse(response, json, callback, new ThreeStringRequestRunnable(UserApi.this, nick, current, newPassword, callback));
            }
        });
    }

    /**
     * Any HTTP response, whatever its status, leads to fetchUserWithTags, so the callback reports
     * the refreshed user config rather than the result of this call; isPublicProfile then reads
     * the new value from that config. Only a network failure reaches onError directly.
     */
    public void changePublicStatus(boolean publicStatus, final ResultCallback<JSONObject> callback) {
        JSONObject user = new JSONObject();
        try {
            user.put("status", publicStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppConfig2 config = MKApp.getInstance().getConfig();

        // Ensure conf exists
        config.ensureConfigured();

        String url = config.userUrl + "/change-public.json" + buildQueryParams();
        Call call = postJson(url, user);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final ApiResponse emptyResponse = new ApiResponse(0, null);
                mainHandler.post(() -> callback.onError(emptyResponse));
            }

            @Override
            public void onResponse(Call call, Response response) {
                readJson(response);
                fetchUserWithTags(callback);
            }
        });
    }

    /**
     * Sends code and guid to the fixed secured endpoint under baseUrl. verifySecuredCode below
     * puts the id into the path instead and sends only the code.
     */
    public void verifySecurityCode(final String code, final String guid, final ResultCallback<JSONObject> callback) {
        JSONObject user = new JSONObject();
        try {
            user.put("code", code);
            user.put("guid", guid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppConfig2 config = MKApp.getInstance().getConfig();

        // Ensure conf exists
        config.ensureConfigured();

        String url = config.baseUrl + "/api/1/secured/check-security-code.json" + buildQueryParams();
        Call call = postJson(url, user);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    notifyEmpty(callback);
                } else {
                    handleResponse(response, json, callback, new TokenRequestRunnable(UserApi.this, code, guid, callback));
                }
            }
        });
    }

    public void verifySecuredCode(final String code, final String id, final ResultCallback<JSONObject> callback) {
        JSONObject user = new JSONObject();
        try {
            user.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder url = new StringBuilder();

        AppConfig2 config = MKApp.getInstance().getConfig();

        // For example, id 42 gives baseUrl/api/1/secured/42/check-security-code.json followed by
        // the query parameters.
        url.append(config.baseUrl)
                .append("/api/1/secured/")
                .append(id)
                .append("/check-security-code.json");

        url.append(buildQueryParams());
        Call call = postJson(url.toString(), user);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    notifyEmpty(callback);
                } else {
                    handleResponse(response, json, callback, new RefreshRunnable(UserApi.this, code, id, callback));
                }
            }
        });
    }

    /**
     * Posts password to apiBaseUrl/forced-password-change.json. On success the callback receives
     * the response body; otherwise a runnable holding the same password goes to handleResponse.
     */
    public void forcePasswordChange(String password, final ResultCallback<JSONObject> callback) {
        JSONObject user = new JSONObject();
        try {
            user.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppConfig2 config = MKApp.getInstance().getConfig();

        // Ensure conf exists
        config.ensureConfigured();

        String url = config.apiBaseUrl + "/forced-password-change.json" + buildQueryParams();
        Call call = postJson(url, user);

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                final JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    deliverSuccess(callback, json);
                } else {
                    handleResponse(response, json, callback, new StringRequestRunnable(UserApi.this, password, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }
        });
    }

    /**
     * @param actions actions to send
     */
    public final void sendGamificationActions(final JSONArray actions, final ResultCallback<JSONObject> callback) {
        // The actions array is sent as its JSON text inside a string field rather than as a nested
        // array, so the body looks like {"actions":"[...]"}. Success is reported through
        // notifyEmpty, without the body.
        JSONObject params = new JSONObject();
        try {
            params.put("actions", actions.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppConfig2 config = MKApp.getInstance().getConfig();

        // Ensure conf exists
        config.ensureConfigured();

        String url = config.userUrl + "/gamification-array.json" + buildQueryParams();
        Call call = postJson(url, params);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    notifyEmpty(callback);
                } else {
                    handleResponse(response, json, callback, new ArrayRequestRunnable(UserApi.this, actions, callback));
                }

            }
        });
    }
}
