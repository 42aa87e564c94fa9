/*
 * Keeps a local SQLite copy of conference groups and their conferences, and fills it from a
 * per-group JSON request to the server. The repository also tracks which group and which
 * conference are active. It caches both in fields and reloads them lazily from the active_groups
 * and active_conferences tables. The setters rewrite those tables and then reload the cache, and
 * every clearing path also drops the activeSlug and activeMode preference keys.
 * fetchConferenceGroup builds the URL and enqueues the call; its callback parses the group and
 * each conference, and then swaps the group's conference rows inside one transaction.
 * refreshGroups calls it for stale groups, and the inner GroupDatabase owns the schema, its
 * upgrades and the positional cursor-to-model mapping.
 */
package app.conference;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.auth.UserApi;
import app.model.Conference;
import app.model.ConferenceGroup;
import app.utils.AppUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import pl.elnobex.mkonferencja.MKApp;
import pl.elnobex.mkonferencja.manager.PushMessagingService;

/**
 * The lint suppression covers the date format field, which is built without an explicit locale;
 * the class extends ApiClient for get(), readJson, the notify helpers and mainHandler.
 */
@SuppressLint("SimpleDateFormat")

public class ConferenceRepository extends ApiClient {

	/**
	 * An inner class instance, so the helper can reach this repository's dateFormat through
	 * getRepository.
	 */
	public final GroupDatabase database;
	/**
	 * Mirrors the active conference's slug and security mode under the keys activeSlug and
	 * activeMode; clearActiveSlugs removes both keys whenever the active conference is cleared.
	 */
	public final EncryptedPrefs prefs;
	/**
	 * Used by queryConferences to build the lower bound on startDate. SQLite compares that bound
	 * as text, so the filter orders correctly only when stored startDate values begin with the
	 * same year-month-day layout.
	 */
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Cache for getCurrentGroup. A null value, or a group whose slug is empty, makes the next read
	 * go back to the database.
	 */
	public ConferenceGroup currentGroup = null;
	/**
	 * Cache for getActiveConference. Null means the next read reloads from active_conferences.
	 */
	public Conference activeConference = null;

	public ConferenceRepository(Context context) {
		super(context);
		prefs = new EncryptedPrefs("groupManager", false);
		database = new GroupDatabase(context);
	}

	/**
	 * Empties the whole active_conferences table rather than one row, so no conference stays
	 * active. The active group and its cache are left untouched.
	 */
	public void clearActiveConference() {
		SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
		sqLiteDatabase.delete(GroupDatabase.ACTIVE_CONFERENCES_TABLE, null, null);
		this.activeConference = null;

		clearActiveSlugs();
	}

	/**
	 * Removes the group row, its conference rows, its active-group marker and any
	 * active-conference row of that group. Both caches and the preference keys are cleared even
	 * when the removed group was not the active one.
	 */
	public void removeGroup(String guid) {
		SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();

		sqLiteDatabase.delete(GroupDatabase.GROUPS_TABLE, "guid = ?", new String[]{guid});
		sqLiteDatabase.delete(GroupDatabase.CONFERENCES_TABLE, "groupGuid = ?", new String[]{guid});
		sqLiteDatabase.delete(GroupDatabase.ACTIVE_GROUPS_TABLE, "guid = ?", new String[]{guid});
		sqLiteDatabase.delete(GroupDatabase.ACTIVE_CONFERENCES_TABLE, "groupGuid = ?", new String[]{guid});
		this.currentGroup = null;
		this.activeConference = null;

		clearActiveSlugs();
	}

	/**
	 * Deleting every row before the insert keeps at most one active conference. The reload goes
	 * through a join with the conferences table, so a slug and group pair that is not stored there
	 * leaves activeConference null and does not update the preference keys.
	 */
	public void setActiveConference(String groupGuid, String slug) {
		SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();

		sqLiteDatabase.delete(GroupDatabase.ACTIVE_CONFERENCES_TABLE, null, null);
		ContentValues values = new ContentValues();
		values.put(GroupDatabase.ACTIVE, 1);
		values.put(GroupDatabase.GROUP_GUID, groupGuid);
		values.put(GroupDatabase.SLUG, slug);
		sqLiteDatabase.replace(GroupDatabase.ACTIVE_CONFERENCES_TABLE, null, values);

		Conference conference = GroupDatabase.loadActiveConference(database);
		this.activeConference = conference;
		if (conference != null) {
			prefs.putString2("activeSlug", conference.slug);
			prefs.putInt2("activeMode", conference.securityMode);
		}
	}

	/**
	 * Same pattern as setActiveConference: wipe, insert one marker, reload. currentGroup becomes
	 * null when the guid has no row in the groups table.
	 */
	public void setActiveGroup(String guid) {
		SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();

		sqLiteDatabase.delete(GroupDatabase.ACTIVE_GROUPS_TABLE, null, null);
		ContentValues values = new ContentValues();
		values.put(GroupDatabase.ACTIVE, 1);
		values.put(GroupDatabase.GUID, guid);
		sqLiteDatabase.replace(GroupDatabase.ACTIVE_GROUPS_TABLE, null, values);

		this.currentGroup = GroupDatabase.loadActiveGroup(database);
	}

	/**
	 * The active group is stored before the config is initialized with the same guid and the
	 * conference slug, or null when no conference is given.
	 */
	public static void activateGroup(Context context, String groupGuid, Conference conference) {
		MKApp.getInstance().getConferenceRepository().setActiveGroup(groupGuid);
		MKApp.getInstance().getConfig().initialize(context, groupGuid, conference != null ? conference.slug : null);
	}

	public static String getCurrentGuid() {
		return getCurrentGuid(true);
	}

	/**
	 * Returns "" when there is no current group. For a stored guid "ab-cd", the result is "abcd"
	 * when replaceDash is true and "ab-cd" when it is false.
	 */
	public static String getCurrentGuid(boolean replaceDash) {
		ConferenceGroup currentGroup = MKApp.getInstance().getConferenceRepository().getCurrentGroup();
		if (currentGroup != null) {
			if (replaceDash) {
				return currentGroup.guid.replace("-", "");
			} else {
				return currentGroup.guid;
			}
		} else {
			return "";
		}
	}

	public Call fetchConferenceGroup(String groupGuid, RegistrationListener listener) {
		String replace;
		// For example, "a1-b2" becomes "a1b2" for the URL and for the extra delete below.
		if (groupGuid.contains("-")) {
			replace = groupGuid.replace("-", "");
		} else {
			replace = groupGuid;
		}
		Locale locale = Locale.getDefault();
		StringBuilder sb = new StringBuilder();
		// Runs before apiVersion is read a few lines down, so the URL uses the refreshed value.
		MKApp.getInstance().getConfig().updateApiVersion(context);
		sb.append("https://" + AppConfig2.host("api.events.example"));
		sb.append("/api/");
		sb.append(MKApp.getInstance().getConfig().apiVersion);
		sb.append('/');
		sb.append(replace);
		sb.append("/conference-group.json?lang=");
		sb.append(locale.getLanguage());
		// get() only builds the call; nothing is sent until enqueue at the end of the method.
		Call call = get(sb.toString());

		final String finalReplace = replace;
		Callback callback = new Callback() {
			@Override
			public void onResponse(Call responseCall, Response response) {
				JSONObject optJSONObject;
				// The parsed body is read once here and serves both the success checks and
				// handleError.
				final JSONObject jsonObject = readJson(response);
				// a 401 carrying error code 901 is handled like a successful response
				if (response.isSuccessful() || (response.code() == 401 && jsonObject.toString().contains("code") && jsonObject.toString().contains("901"))) {
					// May be null when the body has no conference_group object. The slug lookup,
					// the 204/401 branch and parseGroup all allow for that.
					optJSONObject = jsonObject.optJSONObject("conference_group");
					String optString;
					if (optJSONObject != null) {
						optString = AppUtils.optString(optJSONObject, "slug");
						if (!TextUtils.isEmpty(optString)) {
							// Subscribes push messaging to a topic named after the group slug, but
							// only when that slug is not empty.
							PushMessagingService.Companion.subscribeToTopic(optString);
						}
					} else {
						optString = null;
					}
					// A 204, or the 401 with code 901 let through above, means the group has
					// nothing to show. The user data of each stored conference is cleared, the
					// group's conference rows are deleted, and the listener gets notifyEmpty. Any
					// other 401 goes to handleError instead.
					if (response.code() == 204 || response.code() == 401) {
						ArrayList<Conference> conferencesForGroup = MKApp.getInstance().getConferenceRepository().getConferencesForGroup(groupGuid);
						Iterator<Conference> it = conferencesForGroup.iterator();
						while (it.hasNext()) {
							String str = it.next().slug;
							MKApp.getInstance().getConferenceSync().clearUserData(str);
							// Compares the configured conference id with the group slug from the
							// response, not with the conference being cleared. If they match, the
							// first pass logs the user out and nulls the id, so later passes no
							// longer match.
							if (TextUtils.equals(MKApp.getInstance().getConfig().conferenceId, optString)) {
								MKApp.getInstance().setLoggedOut(true);
								MKApp.getInstance().getConfig().conferenceId = null;
							}
						}

						// Deletes rows keyed by the guid as passed and by that guid prefixed with
						// "-".
						GroupDatabase.deleteConferencesOfGroup(database, groupGuid);
						notifyEmpty(listener);
						return;
					}
					// Null only when conference_group was missing; that case is reported as a
					// failure.
					ConferenceGroup parseGroup = parseGroup(optJSONObject, groupGuid);
					if (parseGroup == null) {
						notifyFailure(listener);
						return;
					}
					// a group without a name does not overwrite a stored group that has one
					if (TextUtils.isEmpty(parseGroup.name)) {
						GroupDatabase groupDatabase = database;
						ConferenceGroup conferenceGroup = null;
						String str = groupGuid;
						String str2 = GroupDatabase.GROUP_QUERY;
						// The guid is the primary key of the groups table, so the loop reads at
						// most one stored row. A nameless parsed group is saved only when no row
						// exists or when the stored row's name is also empty.
						Cursor rawQuery = groupDatabase.getReadableDatabase().rawQuery(str2, new String[]{str});
						rawQuery.moveToFirst();
						while (!rawQuery.isAfterLast()) {
							conferenceGroup = groupDatabase.readGroup(rawQuery);
							rawQuery.moveToNext();
						}
						rawQuery.close();
						if (conferenceGroup != null) {
							String str3 = conferenceGroup.name;
							if (str3 == null || str3.isEmpty()) {
								GroupDatabase.saveGroup(database, parseGroup);
							}
						} else {
							GroupDatabase.saveGroup(database, parseGroup);
						}
					} else {
						GroupDatabase.saveGroup(database, parseGroup);
					}
					// A snapshot taken before the rows are deleted. It covers all dates, newest
					// first, and is compared with the new list to find conferences that
					// disappeared.
					ArrayList<Conference> conferencesForGroup2 = MKApp.getInstance().getConferenceRepository().getConferencesForGroup(groupGuid);
					ArrayList<Conference> arrayList = new ArrayList<>();
					// Deletes rows keyed by the guid as stored, by the dashless guid and by that value
					// prefixed with "-". The new rows replace them in one transaction, so no reader
					// sees the group empty.
					SQLiteDatabase groupDb = database.getWritableDatabase();
					groupDb.beginTransaction();
					GroupDatabase.deleteConferencesOfGroup(database, finalReplace);
					GroupDatabase.deleteConferencesOfGroup(database, groupGuid);
					// Without a conferences key, the deletions are committed at once; the branch
					// below commits only after its inserts.
					if (!optJSONObject.has("conferences")) {
						groupDb.setTransactionSuccessful();
						groupDb.endTransaction();
					}
					if (optJSONObject.has("conferences")) {
						JSONArray optJSONArray = optJSONObject.optJSONArray("conferences");
						if (optJSONArray != null) {
							for (int i = 0; i < optJSONArray.length(); i++) {
								// The group guid is overwritten with the guid as passed, so the
								// new rows match the keys that getConferencesForGroup and
								// deleteConferencesOfGroup use.
								Conference parseConference = parseConference(optJSONArray.optJSONObject(i));
								parseConference.groupGuid = groupGuid;
								// Same helper connection as groupDb, so these writes join the open
								// transaction.
								SQLiteDatabase writableDatabase = database.getWritableDatabase();
								ContentValues contentValues = new ContentValues();
								contentValues.put(GroupDatabase.GROUP_GUID, parseConference.groupGuid);
								contentValues.put(GroupDatabase.SLUG, parseConference.slug);
								contentValues.put(GroupDatabase.NAME, parseConference.name);
								contentValues.put(GroupDatabase.START_DATE, parseConference.startDate);
								contentValues.put(GroupDatabase.END_DATE, parseConference.endDate);
								contentValues.put(GroupDatabase.PHOTO, parseConference.photo);
								contentValues.put(GroupDatabase.CITY, parseConference.city);
								contentValues.put(GroupDatabase.TERMS, parseConference.terms);
								contentValues.put(GroupDatabase.TERMS_LABEL, parseConference.termsLabel);
								contentValues.put(GroupDatabase.SPLASH_480, parseConference.splash480);
								contentValues.put(GroupDatabase.SPLASH_640, parseConference.splash640);
								contentValues.put(GroupDatabase.SPLASH_750, parseConference.splash750);
								contentValues.put(GroupDatabase.SPLASH_1242, parseConference.splash1242);
								contentValues.put(GroupDatabase.SECURITY_MODE, parseConference.securityMode);
								contentValues.put(GroupDatabase.CAN_REGISTER, parseConference.canRegister ? 1 : 0);
								contentValues.put(GroupDatabase.REGISTER_TYPE, parseConference.registerType);
								contentValues.put(GroupDatabase.SECURED_BY_CODE, parseConference.securedByCode);
								contentValues.put(GroupDatabase.SPLASH_1242_TALL, parseConference.splash1242Tall);
								// replace works on the (slug, groupGuid) primary key. If the array
								// repeats a slug, only the last row survives, while arrayList
								// keeps both entries.
								writableDatabase.replace(GroupDatabase.CONFERENCES_TABLE, null, contentValues);
								arrayList.add(parseConference);
							}
						}
						groupDb.setTransactionSuccessful();
						groupDb.endTransaction();
						// drop the local data of conferences that are no longer in the group
						for (Conference conference : conferencesForGroup2) {
							boolean z = false;
							Iterator<Conference> it2 = arrayList.iterator();
							// Stops at the first matching slug and leaves z true in that case.
							// With old slugs [a, b] and new slugs [b], only a has its user data
							// cleared.
							while (it2.hasNext() && !(z = TextUtils.equals(conference.slug, it2.next().slug))) {
							}
							if (!z) {
								String str4 = conference.slug;
								MKApp.getInstance().getConferenceSync().clearUserData(str4);
								if (TextUtils.equals(MKApp.getInstance().getConfig().conferenceId, optString)) {
									MKApp.getInstance().setLoggedOut(true);
									MKApp.getInstance().getConfig().conferenceId = null;
								}
							}
						}
					} else if (parseGroup.securityMode != 0) {
						// secured group: retry on the secured API when logged in, otherwise ask for login
						if (new UserApi(context).isLoggedIn()) {
							// Switches the version segment that the URL builder reads, then
							// repeats the whole request with the same listener. This call returns
							// without notifying the listener.
							MKApp.getInstance().getConfig().apiVersion = "1/secured";
							fetchConferenceGroup(groupGuid, listener);
							return;
						}
						ConferenceGroup conferenceGroup2 = parseGroup;
						// OkHttp runs enqueue callbacks on a background thread, so the group that
						// needs a login is handed to the listener on the main thread.
						mainHandler.post(() -> listener.onResult(conferenceGroup2));
						return;
					}
					// Reached after the conferences were synced, and also for an unsecured group
					// without a conferences key; both end with notifyEmpty.
					notifyEmpty(listener);
				} else {
					// Any other status goes to handleError. ReportTask holds the dashless
					// guid so the request can be repeated.
					handleError(response, jsonObject, listener, new ReportTask(ConferenceRepository.this, finalReplace, listener));
				}
			}

			@Override
			public void onFailure(Call responseCall, IOException e) {
				// Transport-level failures, where no HTTP response arrived, are all reported as a
				// failure.
				notifyFailure(listener);
			}
		};
		call.enqueue(callback);
		return call;
	}

	/**
	 * Returns null for a null or empty slug. LIKE lets % and _ in the argument act as wildcards
	 * and matches ASCII letters without regard to case. LIMIT 1 returns a single row even when
	 * several groups hold the same slug.
	 */
	public Conference getConferenceBySlug(String str) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		Conference conference = null;

		SQLiteDatabase readableDatabase = this.database.getReadableDatabase();
		String str2 = "SELECT * FROM conferences LEFT JOIN init_conferences ON conferences.slug = init_conferences.islug AND conferences.groupGuid = init_conferences.igroupGuid WHERE slug LIKE ? LIMIT 1";
		Cursor rawQuery = readableDatabase.rawQuery(str2, new String[]{str});
		rawQuery.moveToFirst();
		while (!rawQuery.isAfterLast()) {
			conference = this.database.readConference(rawQuery);
			rawQuery.moveToNext();
		}
		rawQuery.close();
		return conference;
	}

	public ArrayList<Conference> getAllConferences() {
		return GroupDatabase.getAllConferences(this.database);
	}

	/**
	 * sortOrder 0 and isPast true give every conference of the group, whatever its date, ordered
	 * by startDate descending.
	 */
	public ArrayList<Conference> getConferencesForGroup(String str) {
		return GroupDatabase.queryConferences(this.database, str, 0, true);
	}

	public Conference getActiveConference() {
		if (this.activeConference == null) {
			this.activeConference = GroupDatabase.loadActiveConference(this.database);
		}
		return this.activeConference;
	}

	public ArrayList<ConferenceGroup> getAllGroups() {
		return this.database.getAllGroups();
	}

	/**
	 * The reload also happens when the cached group has an empty slug, not only when the cache is
	 * null.
	 */
	public ConferenceGroup getCurrentGroup() {
		ConferenceGroup conferenceGroup = this.currentGroup;
		if (conferenceGroup == null || TextUtils.isEmpty(conferenceGroup.slug)) {
			this.currentGroup = GroupDatabase.loadActiveGroup(this.database);
		}
		return this.currentGroup;
	}

	/**
	 * Always clears the active conference, all init_conferences rows, the conference cache and the
	 * preference keys. When z is true, the active group marker and its cache are cleared as well.
	 */
	public void reset(boolean z) {
		SQLiteDatabase sqLiteDatabase = this.database.getWritableDatabase();
		sqLiteDatabase.delete(GroupDatabase.ACTIVE_CONFERENCES_TABLE, null, null);
		if (z) {
			sqLiteDatabase.delete(GroupDatabase.ACTIVE_GROUPS_TABLE, null, null);
		}
		sqLiteDatabase.delete(GroupDatabase.INIT_CONFERENCES_TABLE, null, null);
		if (z) {
			this.currentGroup = null;
		}
		this.activeConference = null;

		clearActiveSlugs();
	}

	public final void clearActiveSlugs() {
		prefs.remove2("activeSlug");
		prefs.remove2("activeMode");
	}

	/**
	 * The counter is a one-element array so the anonymous listener can change it. It starts at the
	 * number of groups that are not refetched, and the broadcast is sent once onSuccess has brought
	 * it to the number of list entries. Errors and login-required results do not count.
	 */
	public void refreshGroups(boolean z, ArrayList<ConferenceGroup> arrayList) {
		final int[] counter = new int[1];
		counter[0] = 0;
		// Read once so that the counting loop and the fetching loop agree on which groups are
		// stale.
		final long now = System.currentTimeMillis();
		for (ConferenceGroup group : arrayList) {
			// Counts the fresh groups that will not be fetched. With 3 groups of which 1 is fresh,
			// the counter starts at 1 and the broadcast fires on the second success, when it
			// reaches 3. When every group is fresh or the list is empty, nothing is fetched and no
			// broadcast is sent.
			if (!(now - group.lastTimestampGroup > 1800000L || z)) {
				counter[0]++;
			}
		}
		final int[] i = counter;
		for (int i3 = 0; i3 < arrayList.size(); i3++) {
			final ConferenceGroup conferenceGroup = arrayList.get(i3);
			// refetch groups older than 30 minutes, or all when forced
			if (now - conferenceGroup.lastTimestampGroup > 1800000L || z) {
				fetchConferenceGroup(conferenceGroup.guid, new RegistrationListener() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						// Every success increments the shared counter, and the comparison uses the
						// size of the list as given. Because of >=, each success after the
						// threshold broadcasts again.
						if (++i[0] >= arrayList.size()) {
							Intent intent = new Intent("ACTION_REFRESH_GROUPS");
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						}
					}

					@Override
					public void onError(ApiResponse apiResponse) {
					}

					@Override
					public void onResult(ConferenceGroup conferenceGroup2) {
					}
				});
			}
		}
	}

	/**
	 * The version passed to the constructor is 6. Opening an older file runs onUpgrade, and a
	 * missing file runs onCreate.
	 */
	public class GroupDatabase extends SQLiteOpenHelper {
		private static final String GROUPS_TABLE = "groups";
		private static final String GUID = "guid";
		private static final String SLUG = "slug";
		private static final String NAME = "name";
		private static final String COLOR_PRIMARY = "colorPrimary";
		private static final String COLOR_PRIMARY_DARK = "colorPrimaryDark";
		private static final String COLOR_PRIMARY_TEXT = "colorPrimaryText";
		private static final String COLOR_SECONDARY_TEXT = "colorSecondaryText";
		private static final String COLOR_ACCENT = "colorAccent";
		private static final String LAST_TIMESTAMP_GROUP = "lastTimestampGroup";
		private static final String ACTIVE_GROUPS_TABLE = "active_groups";
		private static final String ACTIVE = "active";
		private static final String CONFERENCES_TABLE = "conferences";
		private static final String CAN_REGISTER = "canRegister";
		private static final String GROUP_GUID = "groupGuid";
		private static final String START_DATE = "startDate";
		private static final String END_DATE = "endDate";
		private static final String PHOTO = "photo";
		private static final String CITY = "city";
		private static final String TERMS = "terms";
		private static final String SPLASH_480 = "splash480";
		private static final String SPLASH_640 = "splash640";
		private static final String SPLASH_750 = "splash750";
		private static final String SPLASH_1242 = "splash1242";
		private static final String ANDROID_VERSION_REQUIRED = "androidVersionRequired";
		private static final String ANDROID_VERSION_RECOMMENDED = "androidVersionRecommended";
		private static final String PRIVACY_POLICY = "privacyPolicy";
		private static final String RODO_POLICY = "rodoPolicy";
		private static final String MM_RODO_POLICY = "mmRodoPolicy";
		private static final String TERMS_LABEL = "termsLabel";
		private static final String SECURITY_MODE = "securityMode";
		private static final String REGISTER_TYPE = "registerType";
		private static final String SECURED_BY_CODE = "securedByCode";
		private static final String RESET_PASSWORD_BY_SMS = "resetPasswordBySms";
		private static final String ACTIVE_CONFERENCES_TABLE = "active_conferences";
		private static final String INIT_CONFERENCES_TABLE = "init_conferences";
		private static final String SPLASH_1242_TALL = "splash1242Tall";
		/**
		 * The rowID alias is required: readGroup fails with an exception on any cursor that lacks
		 * that column.
		 */
		private static final String GROUP_QUERY =
				"SELECT *, " + GROUPS_TABLE + ".rowid as rowID FROM " + GROUPS_TABLE +
						" WHERE " + GUID + " = ?";

		public GroupDatabase(Context context) {
			super(context, "groups.sqlite", null, 6);
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
			sqLiteDatabase.execSQL("CREATE TABLE '" + GROUPS_TABLE + "' ('" + GUID + "' text PRIMARY KEY, '" + SLUG + "' text, '" + NAME + "' text, '" + SECURITY_MODE + "' integer, '" + CAN_REGISTER + "' integer, '" + REGISTER_TYPE + "' integer, '" + PRIVACY_POLICY + "' text, '" + RESET_PASSWORD_BY_SMS + "' integer, '" + ANDROID_VERSION_REQUIRED + "' text, '" + ANDROID_VERSION_RECOMMENDED + "' text, '" + COLOR_PRIMARY + "' text, '" + COLOR_PRIMARY_DARK + "' text, '" + COLOR_PRIMARY_TEXT + "' text, '" + COLOR_SECONDARY_TEXT + "' text, '" + COLOR_ACCENT + "' text, '" + LAST_TIMESTAMP_GROUP + "' integer, '" + SPLASH_480 + "' text, '" + SPLASH_640 + "' text, '" + SPLASH_750 + "' text, '" + SPLASH_1242 + "' text, '" + RODO_POLICY + "' text, '" + MM_RODO_POLICY + "' text, '" + TERMS + "' text, '" + TERMS_LABEL + "' text, '" + SPLASH_1242_TALL + "' text );");
			String str2 = CONFERENCES_TABLE;
			sqLiteDatabase.execSQL("CREATE TABLE '" + str2 + "' ('" + SLUG + "' text, '" + GROUP_GUID + "' text, '" + NAME + "' text, '" + START_DATE + "' text, '" + END_DATE + "' text, '" + PHOTO + "' text, '" + CITY + "' text, '" + SECURITY_MODE + "' integer, '" + CAN_REGISTER + "' integer, '" + REGISTER_TYPE + "' integer, '" + TERMS + "' text, '" + TERMS_LABEL + "' text, '" + SPLASH_480 + "' text, '" + SPLASH_640 + "' text, '" + SPLASH_750 + "' text, '" + SPLASH_1242 + "' text, '" + SECURED_BY_CODE + "' int, '" + SPLASH_1242_TALL + "' text,  PRIMARY KEY ('" + SLUG + "', '" + GROUP_GUID + "'));");
			String str3 = ACTIVE_GROUPS_TABLE;
			sqLiteDatabase.execSQL("CREATE TABLE '" + str3 + "' ('" + GUID + "' text, '" + ACTIVE + "' integer );");
			String str4 = ACTIVE_CONFERENCES_TABLE;
			sqLiteDatabase.execSQL("CREATE TABLE '" + str4 + "' ('" + SLUG + "' text, '" + GROUP_GUID + "' text, '" + ACTIVE + "' integer );");
			String str5 = INIT_CONFERENCES_TABLE;
			// The i prefix keeps these column names apart from the conferences columns in the
			// joined SELECT * queries. It also puts them after index 17, behind the positions that
			// readConference reads.
			sqLiteDatabase.execSQL("CREATE TABLE '" + str5 + "' ('islug' text, 'igroupGuid' text, 'init' integer,  PRIMARY KEY ('islug', 'igroupGuid'));");
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
			// The steps are cumulative: each runs when the old version is below its number. A file
			// at version 4 gets only the version 5 and version 6 columns. The appended columns
			// follow the same order as the tail of onCreate's column lists, which keeps the
			// positional reads aligned.
			if (oldVersion < 2) {
				sqLiteDatabase.execSQL("ALTER TABLE '" + CONFERENCES_TABLE + "' ADD '" + TERMS + "' text;");
				sqLiteDatabase.execSQL("ALTER TABLE '" + CONFERENCES_TABLE + "' ADD '" + TERMS_LABEL + "' text;");
			}
			if (oldVersion < 3) {
				sqLiteDatabase.execSQL("ALTER TABLE '" + CONFERENCES_TABLE + "' ADD '" + SPLASH_480 + "' text;");
				sqLiteDatabase.execSQL("ALTER TABLE '" + CONFERENCES_TABLE + "' ADD '" + SPLASH_640 + "' text;");
				sqLiteDatabase.execSQL("ALTER TABLE '" + CONFERENCES_TABLE + "' ADD '" + SPLASH_750 + "' text;");
				sqLiteDatabase.execSQL("ALTER TABLE '" + CONFERENCES_TABLE + "' ADD '" + SPLASH_1242 + "' text;");
				sqLiteDatabase.execSQL("ALTER TABLE '" + GROUPS_TABLE + "' ADD '" + SPLASH_480 + "' text;");
				sqLiteDatabase.execSQL("ALTER TABLE '" + GROUPS_TABLE + "' ADD '" + SPLASH_640 + "' text;");
				sqLiteDatabase.execSQL("ALTER TABLE '" + GROUPS_TABLE + "' ADD '" + SPLASH_750 + "' text;");
				sqLiteDatabase.execSQL("ALTER TABLE '" + GROUPS_TABLE + "' ADD '" + SPLASH_1242 + "' text;");
				sqLiteDatabase.execSQL("ALTER TABLE '" + GROUPS_TABLE + "' ADD '" + RODO_POLICY + "' text;");
				sqLiteDatabase.execSQL("ALTER TABLE '" + GROUPS_TABLE + "' ADD '" + MM_RODO_POLICY + "' text;");
			}
			if (oldVersion < 4) {
				sqLiteDatabase.execSQL("ALTER TABLE '" + CONFERENCES_TABLE + "' ADD '" + SECURED_BY_CODE + "' text;");
			}
			if (oldVersion < 5) {
				sqLiteDatabase.execSQL("ALTER TABLE '" + GROUPS_TABLE + "' ADD '" + TERMS + "' text;");
				sqLiteDatabase.execSQL("ALTER TABLE '" + GROUPS_TABLE + "' ADD '" + TERMS_LABEL + "' text;");
			}
			if (oldVersion < 6) {
				sqLiteDatabase.execSQL("ALTER TABLE '" + CONFERENCES_TABLE + "' ADD '" + SPLASH_1242_TALL + "' text;");
				sqLiteDatabase.execSQL("ALTER TABLE '" + GROUPS_TABLE + "' ADD '" + SPLASH_1242_TALL + "' text;");
			}
		}

		/**
		 * replace on the guid primary key rewrites the whole row, so every column comes from the
		 * given group. Booleans are stored as 1 or 0.
		 */
		public static void saveGroup(GroupDatabase db, ConferenceGroup group) {
			SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(GUID, group.guid);
			values.put(SLUG, group.slug);
			values.put(NAME, group.name);
			values.put(CAN_REGISTER, group.canRegister ? 1 : 0);
			values.put(SECURITY_MODE, group.securityMode);
			values.put(REGISTER_TYPE, group.registerType);
			values.put(PRIVACY_POLICY, group.privacyPolicy);
			values.put(RESET_PASSWORD_BY_SMS, group.resetPasswordBySms ? 1 : 0);
			values.put(ANDROID_VERSION_REQUIRED, group.androidVersionRequired);
			values.put(ANDROID_VERSION_RECOMMENDED, group.androidVersionRecommended);
			values.put(COLOR_PRIMARY, group.colorPrimary);
			values.put(COLOR_PRIMARY_DARK, group.colorPrimaryDark);
			values.put(COLOR_PRIMARY_TEXT, group.colorPrimaryText);
			values.put(COLOR_SECONDARY_TEXT, group.colorSecondaryText);
			values.put(COLOR_ACCENT, group.colorAccent);
			values.put(LAST_TIMESTAMP_GROUP, group.lastTimestampGroup);
			values.put(SPLASH_480, group.splash480);
			values.put(SPLASH_640, group.splash640);
			values.put(SPLASH_750, group.splash750);
			values.put(SPLASH_1242, group.splash1242);
			values.put(SPLASH_1242_TALL, group.splash1242Tall);
			values.put(RODO_POLICY, group.rodoPolicy);
			values.put(MM_RODO_POLICY, group.mmRodoPolicy);
			values.put(TERMS, group.terms);
			values.put(TERMS_LABEL, group.termsLabel);
			values.put(MM_RODO_POLICY, group.mmRodoPolicy);
			sqLiteDatabase.replace(GroupDatabase.GROUPS_TABLE, null, values);
		}

		/**
		 * Returns null when no marker matches a stored group. SELECT * puts the groups columns
		 * first, so readGroup's positions 0 to 24 refer to them. If there were several markers,
		 * the last row read would win.
		 */
		public static ConferenceGroup loadActiveGroup(GroupDatabase db) {
			System.currentTimeMillis();
			ConferenceGroup conferenceGroup = null;

			SQLiteDatabase readableDatabase = db.getReadableDatabase();
			String str = "SELECT *, " + GROUPS_TABLE + ".rowid as rowID FROM " + GROUPS_TABLE + " INNER JOIN " + ACTIVE_GROUPS_TABLE + " ON " + GROUPS_TABLE + "." + GUID + " = " + ACTIVE_GROUPS_TABLE + "." + GUID + " WHERE " + ACTIVE + " = 1";

			Cursor cursor = readableDatabase.rawQuery(str, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				conferenceGroup = db.readGroup(cursor);
				cursor.moveToNext();
			}
			cursor.close();

			System.currentTimeMillis();
			return conferenceGroup;
		}

		/**
		 * Same shape as loadActiveGroup: conferences columns come first in the joined row, and the
		 * last matching row wins.
		 */
		public static Conference loadActiveConference(GroupDatabase groupDatabase) {
			Conference conference = null;

			SQLiteDatabase readableDatabase = groupDatabase.getReadableDatabase();
			String str = "SELECT * FROM " + CONFERENCES_TABLE + " INNER JOIN " + ACTIVE_CONFERENCES_TABLE + " ON " + CONFERENCES_TABLE + "." + SLUG + " = " + ACTIVE_CONFERENCES_TABLE + "." + SLUG + " AND " + CONFERENCES_TABLE + "." + GROUP_GUID + " = " + ACTIVE_CONFERENCES_TABLE + "." + GROUP_GUID + " WHERE " + ACTIVE + " = 1";

			Cursor cursor = readableDatabase.rawQuery(str, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				conference = groupDatabase.readConference(cursor);
				cursor.moveToNext();
			}
			cursor.close();
			return conference;
		}

		/**
		 * For "abcd", removes rows whose groupGuid is "abcd" or "-abcd".
		 */
		public static void deleteConferencesOfGroup(GroupDatabase groupDatabase, String str) {
			SQLiteDatabase sqLiteDatabase = groupDatabase.getWritableDatabase();
			String[] objArr = {str};
			sqLiteDatabase.delete("conferences", "groupGuid = ?", objArr);
			sqLiteDatabase.delete("conferences", "groupGuid = ?", new String[]{"-" + str});
		}

		/**
		 * Needs a cursor positioned on a row whose first 25 columns follow the groups table order
		 * and that also has the rowID alias.
		 */
		public final ConferenceGroup readGroup(Cursor cursor) {
			ConferenceGroup conferenceGroup = new ConferenceGroup();
			conferenceGroup.rowId = cursor.getLong(cursor.getColumnIndexOrThrow("rowID"));
			conferenceGroup.guid = cursor.getString(0);
			conferenceGroup.slug = cursor.getString(1);
			conferenceGroup.name = cursor.getString(2);
			conferenceGroup.canRegister = cursor.getInt(4) == 1;
			conferenceGroup.securityMode = cursor.getInt(3);
			conferenceGroup.registerType = cursor.getInt(5);
			conferenceGroup.privacyPolicy = cursor.getString(6);
			conferenceGroup.resetPasswordBySms = cursor.getInt(7) == 1;
			conferenceGroup.androidVersionRequired = cursor.getString(8);
			conferenceGroup.androidVersionRecommended = cursor.getString(9);
			conferenceGroup.colorPrimary = cursor.getString(10);
			conferenceGroup.colorPrimaryDark = cursor.getString(11);
			conferenceGroup.colorPrimaryText = cursor.getString(12);
			conferenceGroup.colorSecondaryText = cursor.getString(13);
			conferenceGroup.colorAccent = cursor.getString(14);
			conferenceGroup.lastTimestampGroup = cursor.getLong(15);
			conferenceGroup.splash480 = cursor.getString(16);
			conferenceGroup.splash640 = cursor.getString(17);
			conferenceGroup.splash750 = cursor.getString(18);
			conferenceGroup.splash1242 = cursor.getString(19);
			conferenceGroup.rodoPolicy = cursor.getString(20);
			conferenceGroup.mmRodoPolicy = cursor.getString(21);
			conferenceGroup.terms = cursor.getString(22);
			conferenceGroup.termsLabel = cursor.getString(23);
			conferenceGroup.splash1242Tall = cursor.getString(24);
			return conferenceGroup;
		}

		/**
		 * The date clause starts with AND so it can follow the groupGuid condition. For the query
		 * without a guid, the AND is removed.
		 */
		private static final String DATE_CLAUSE_OPEN = " AND startDate >= '";
		private static final String DATE_CLAUSE_CLOSE = "' ";
		private static final String WHERE = " WHERE ";
		private static final String EMPTY_STRING = "";
		private static final String AND = "AND";
		private static final String ORDER_BY_ASC = " ORDER BY startDate ASC";
		private static final String ORDER_BY_DESC = " ORDER BY startDate DESC";
		private static final String CONFERENCES_QUERY = "SELECT * FROM " + CONFERENCES_TABLE + " LEFT JOIN " + INIT_CONFERENCES_TABLE + " ON " + CONFERENCES_TABLE + "." + SLUG + " = " + INIT_CONFERENCES_TABLE + ".islug AND " + CONFERENCES_TABLE + "." + GROUP_GUID + " = " + INIT_CONFERENCES_TABLE + ".igroupGuid ";

		/**
		 * A nonzero sortOrder sorts by startDate ascending and zero sorts descending. When isPast
		 * is false, conferences starting before today are left out. A null guid queries every
		 * group: the clause becomes WHERE with "startDate >= '<today>'". The replace is applied to
		 * the whole clause, but the formatted date holds only digits and dashes.
		 */
		public static ArrayList<Conference> queryConferences(GroupDatabase db, String guid, int sortOrder, boolean isPast) {
			String orderByStatement;
			if (sortOrder != 0) {
				orderByStatement = ORDER_BY_ASC;
			} else {
				orderByStatement = ORDER_BY_DESC;
			}
			String dateClause = "";
			if (!isPast) {
				dateClause = DATE_CLAUSE_OPEN + db.getRepository().dateFormat.format(new Date()) + DATE_CLAUSE_CLOSE;
			}
			SQLiteDatabase readableDatabase = db.getReadableDatabase();
			Cursor cursor;
			if (guid == null) {
				String rawQuery = CONFERENCES_QUERY + (dateClause.length() > 0 ? (WHERE + dateClause.replace(AND, EMPTY_STRING)) : EMPTY_STRING) + orderByStatement;
				cursor = readableDatabase.rawQuery(rawQuery, null);
			} else {
				String rawQuery = CONFERENCES_QUERY + "WHERE " + GROUP_GUID + " = ? " + dateClause + orderByStatement;
				cursor = readableDatabase.rawQuery(rawQuery, new String[]{guid});
			}
			cursor.moveToFirst();
			ArrayList<Conference> list = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				list.add(db.readConference(cursor));
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		}

		/**
		 * SQLite treats identifiers without regard to case, so NAME sorts by the name column.
		 */
		public ArrayList<ConferenceGroup> getAllGroups() {
			ArrayList<ConferenceGroup> arrayList = new ArrayList<>();

			SQLiteDatabase readableDatabase = getReadableDatabase();
			String str = "SELECT *, " + GROUPS_TABLE + ".rowid as rowID FROM " + GROUPS_TABLE + " ORDER BY NAME ASC";

			Cursor rawQuery = readableDatabase.rawQuery(str, null);
			rawQuery.moveToFirst();
			while (!rawQuery.isAfterLast()) {
				arrayList.add(readGroup(rawQuery));
				rawQuery.moveToNext();
			}
			rawQuery.close();
			return arrayList;
		}

		/**
		 * Reads positions 0 to 17 of the conferences table. The init_conferences columns that a
		 * LEFT JOIN appends start at 18 and are null when there is no match.
		 */
		public final Conference readConference(Cursor cursor) {
			Conference conference = new Conference();
			conference.slug = cursor.getString(0);
			conference.groupGuid = cursor.getString(1);
			conference.name = cursor.getString(2);
			conference.startDate = cursor.getString(3);
			conference.endDate = cursor.getString(4);
			conference.photo = cursor.getString(5);
			conference.city = cursor.getString(6);
			conference.securityMode = cursor.getInt(7);
			conference.canRegister = cursor.getInt(8) == 1;
			conference.registerType = cursor.getInt(9);
			conference.terms = cursor.getString(10);
			conference.termsLabel = cursor.getString(11);
			conference.splash480 = cursor.getString(12);
			conference.splash640 = cursor.getString(13);
			conference.splash750 = cursor.getString(14);
			conference.splash1242 = cursor.getString(15);
			conference.securedByCode = cursor.getInt(16) == 1;
			cursor.getInt(19);
			conference.splash1242Tall = cursor.getString(17);
			return conference;
		}

		/**
		 * No date filter and no ORDER BY, so the rows come back in whatever order SQLite returns.
		 */
		public static ArrayList<Conference> getAllConferences(GroupDatabase groupDatabase) {
			ArrayList<Conference> arrayList = new ArrayList<>();

			SQLiteDatabase readableDatabase = groupDatabase.getReadableDatabase();
			String str = "SELECT * FROM conferences LEFT JOIN init_conferences ON conferences.slug = init_conferences.islug AND conferences.groupGuid = init_conferences.igroupGuid";

			Cursor rawQuery = readableDatabase.rawQuery(str, null);
			rawQuery.moveToFirst();
			while (!rawQuery.isAfterLast()) {
				arrayList.add(groupDatabase.readConference(rawQuery));
				rawQuery.moveToNext();
			}
			rawQuery.close();
			return arrayList;
		}

		/**
		 * Gives the static query helpers access to the outer repository's date format.
		 */
		private ConferenceRepository getRepository() {
			return ConferenceRepository.this;
		}
	}

	/**
	 * Returns null for a null object. canRegister defaults to true and securityMode to 0.
	 * splash1242Tall comes from the key splash1242ios. lastTimestampGroup is stamped with the
	 * current time, and refreshGroups compares against that stamp.
	 */
	public ConferenceGroup parseGroup(JSONObject obj, String guid) {
		ConferenceGroup res = null;
		if (obj != null) {
			res = new ConferenceGroup();
			res.guid = guid;
			res.slug = AppUtils.optString(obj, 	"slug");
			res.name = AppUtils.optString(obj, "name");
			res.canRegister = obj.optBoolean("can_register", true);
			res.securityMode = obj.optInt("security_mode", 0);
			res.registerType = obj.optInt("register_type", 0);
			res.privacyPolicy = AppUtils.optString(obj, "privacy_policy");
			res.resetPasswordBySms = obj.optBoolean("reset_password_by_sms", false);
			res.androidVersionRequired = AppUtils.optString(obj,"android_version_required");
			res.androidVersionRecommended = AppUtils.optString(obj,"android_version_recommended");
			res.colorPrimary = AppUtils.optString(obj, "color_primary");
			res.colorPrimaryDark = AppUtils.optString(obj,"color_primary_dark");
			res.colorPrimaryText = AppUtils.optString(obj, "color_primary_text");
			res.colorSecondaryText = AppUtils.optString(obj, "color_secondary_text");
			res.colorAccent = AppUtils.optString(obj, "color_accent");
			res.splash480 = AppUtils.optString(obj, "splash480");
			res.splash640 = AppUtils.optString(obj, "splash640");
			res.splash750 = AppUtils.optString(obj,"splash750");
			res.splash1242 = AppUtils.optString(obj, "splash1242");
			res.splash1242Tall = AppUtils.optString(obj, "splash1242ios");
			res.rodoPolicy = AppUtils.optString(obj,"rodoPolicy");
			res.mmRodoPolicy = AppUtils.optString(obj,"mmRodoPolicy");
			res.terms = AppUtils.optString(obj,"terms");
			res.termsLabel = AppUtils.optString(obj,"termsLabel");

			res.lastTimestampGroup = System.currentTimeMillis();
		}
		return res;
	}

	/**
	 * Missing numeric and boolean keys fall back to 0 and false, the org.json defaults. Unlike
	 * parseGroup, canRegister therefore defaults to false, and securedByCode is read from the key
	 * needGeneralPassword.
	 */
	public Conference parseConference(JSONObject obj) {
		Conference conference = new Conference();
		conference.name = AppUtils.optString(obj, "name");
		conference.slug = AppUtils.optString(obj, "slug");
		conference.startDate = AppUtils.optString(obj, "startDate");
		conference.endDate = AppUtils.optString(obj, "endDate");
		conference.photo = AppUtils.optString(obj, "photo");
		conference.city = AppUtils.optString(obj,"city");
		conference.terms = AppUtils.optString(obj, "terms");
		conference.termsLabel = AppUtils.optString(obj, "termsLabel");
		conference.splash480 = AppUtils.optString(obj, "splash480");
		conference.splash640 = AppUtils.optString(obj, "splash640");
		conference.splash750 = AppUtils.optString(obj, "splash750");
		conference.splash1242 = AppUtils.optString(obj, "splash1242");
		conference.splash1242Tall = AppUtils.optString(obj, "splash1242ios");
		conference.securityMode = obj.optInt("security_mode");
		conference.canRegister = obj.optBoolean("can_register");
		conference.registerType = obj.optInt("register_type");
		conference.securedByCode = obj.optBoolean("needGeneralPassword");
		return conference;
	}

}
