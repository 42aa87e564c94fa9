/*
 * Keeps a per-account SQLite cache of meetings, meeting places and business cards, and calls the
 * conference server's meeting endpoints to fill and change it. Action methods build a JSON body
 * from their arguments, post it, and report through a ResultCallback. HTTP error statuses go to
 * handleResponse with a retry object that holds the same arguments. Fetch methods put locally
 * stored version numbers into the URL, write the returned rows into MeetingDatabase, delete rows
 * marked "d", and raise the stored version numbers. Read methods query the cache synchronously and
 * turn cursor rows into model objects by column position.
 */
package app.events.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.conference.ApiClient;
import app.conference.AppConfig2;
import app.conference.ConferenceSync;
import app.conference.EncryptedPrefs;
import app.network.auth.ResultCallback;

import app.model.BusinessCard;
import app.model.Meeting;
import app.model.MeetingPlace;
import app.model.SyncVersions;

import app.utils.AppUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.elnobex.mkonferencja.MKApp;

/**
 * postJson, get2, readJson, handleResponse, deliverSuccess, notifyEmpty, notifyFailure,
 * storeVersion, getConfigInt and buildQueryParams are called unqualified, so they come from
 * ApiClient or its supertypes.
 */
public class MeetingApi extends ApiClient {

	/**
	 * One cache per account: the file name comes from accountKey. Every read method and every
	 * network callback in this class works on this same instance, and the callbacks write to it
	 * from OkHttp's background thread.
	 */
	public final MeetingDatabase database;
	public final String accountKey;

	public MeetingApi(Context context, String accountKey) {
		super(context);

		this.accountKey = accountKey;
		this.database = new MeetingDatabase(context, accountKey);
	}

	public static class MeetingDatabase extends SQLiteOpenHelper {


		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number on
		 * existing files. Each schema change therefore needs both a step in onUpgrade and the same
		 * final shape in onCreate.
		 */
		private static final int DATABASE_VERSION = 6;

		/**
		 * Builds the file name as "meeting_" plus the given name, so two account keys never share
		 * a cache file.
		 */
		public MeetingDatabase(Context context, String name) {

			super(context, "meeting_" + name, null, DATABASE_VERSION);
		}

		/**
		 * Runs only for a brand-new file and is not followed by onUpgrade, so it must create the
		 * full version-6 schema directly. The column order here is what readPlace, readMeeting and
		 * loadBusinessCards rely on when they read values by index.
		 */
		@Override
		public void onCreate(SQLiteDatabase database) {

			database.execSQL("CREATE TABLE 'MeetingPlace' ('id' integer PRIMARY KEY, 'name' text,'position' integer,'photo' text);");
			database.execSQL("CREATE TABLE 'Meeting' ('id' integer, 'start' integer, 'end' integer, 'description' text, 'createdBy' integer, 'placeId' integer, 'meetingStatus' integer, 'invited' integer, 'awaitsFrom' integer, 'meetingToken' text, PRIMARY KEY (id));");
			database.execSQL("CREATE TABLE 'BusinessCard' ('id' integer, 'socialEmail' text, 'contactPhone' text, 'firstName' text, 'lastName' text, 'title' text, 'bio' text, 'photo' text, 'socialFacebook' text, 'socialTwitter' text, 'socialGoogle' text, 'socialLinkedin' text, 'socialYouTube' text, 'socialInstagram' text, 'participantId' integer, 'company' text, PRIMARY KEY (id));");
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			// Each step is gated on the old version only, so a device that skips several releases
			// runs every missing step in order. For example, oldVersion 2 creates BusinessCard,
			// adds the MeetingPlace photo and adds meetingToken, but skips adding company.
			if (oldVersion < 2) {
				database.execSQL("ALTER TABLE 'Meeting' ADD 'awaitsFrom' integer;");
			}
			if (oldVersion < 3) {
				database.execSQL("CREATE TABLE 'BusinessCard' ('id' integer, 'socialEmail' text, 'contactPhone' text, 'firstName' text, 'lastName' text, 'title' text, 'bio' text, 'photo' text, 'socialFacebook' text, 'socialTwitter' text, 'socialGoogle' text, 'socialLinkedin' text, 'socialYouTube' text, 'socialInstagram' text, 'participantId' integer, 'company' text, PRIMARY KEY (id));");
			}
			if (oldVersion < 4) {
				database.execSQL("ALTER TABLE 'MeetingPlace' ADD 'photo' text;");
			}
			// The lower bound is needed because the CREATE TABLE above already includes company
			// for files older than 3. Running the ALTER for them too would add a duplicate column,
			// and SQLite rejects that.
			if (oldVersion >= 3 && oldVersion < 5) {
				database.execSQL("ALTER TABLE 'BusinessCard' ADD 'company' text;");
			}
			if (oldVersion < 6) {
				database.execSQL("ALTER TABLE 'Meeting' ADD 'meetingToken' text;");
			}
		}

		/**
		 * The cursor must be on a row from SELECT * FROM Meeting, since values are read by
		 * position 0 to 9 in onCreate's column order. Each call runs one more query for the place,
		 * so place is null when no MeetingPlace row has that placeId.
		 */
		public final Meeting readMeeting(Cursor cursor) {

			Meeting meeting = new Meeting();
			meeting.id = cursor.getInt(0);
			meeting.start = cursor.getInt(1);
			meeting.end = cursor.getInt(2);
			meeting.description = cursor.getString(3);
			meeting.createdBy = cursor.getInt(4);
			meeting.placeId = cursor.getInt(5);
			meeting.meetingStatus = cursor.getInt(6);
			meeting.invited = cursor.getInt(7);
			meeting.awaitsFrom = cursor.getInt(8);
			meeting.meetingToken = cursor.getString(9);
			meeting.place = readPlaceById(meeting.placeId);

			return meeting;
		}

		public final MeetingPlace readPlaceById(int id) {
			Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM MeetingPlace WHERE id = ?", new String[]{String.valueOf(id)});

			MeetingPlace place = null;

			// id is the primary key, so at most one row matches; with none, the loop never runs
			// and null is returned.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				place = readPlace(cursor);
			}

			cursor.close();

			return place;
		}

		/**
		 * Positions 0 to 3 are id, name, position and photo. photo was added last by an upgrade,
		 * so it sits at index 3 in both new and upgraded files.
		 */
		public final MeetingPlace readPlace(Cursor cursor) {

			MeetingPlace place = new MeetingPlace();
			place.id = cursor.getInt(0);
			place.name = cursor.getString(1);
			place.position = cursor.getInt(2);
			place.photo = cursor.getString(3);

			return place;
		}


		/**
		 * replace works as insert-or-replace on the id primary key, so a meeting received again
		 * overwrites its whole row. All ten columns are supplied, so no old value survives.
		 */
		public static void saveMeeting(MeetingDatabase database, Meeting meeting) {
			SQLiteDatabase writeableDatabase = database.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("id", meeting.id);
			values.put("start", meeting.start);
			values.put("end", meeting.end);
			values.put("description", meeting.description);
			values.put("createdBy", meeting.createdBy);
			values.put("placeId", meeting.placeId);
			// Status 2 is stored as 0, and the passed Meeting object is changed as well, so the
			// caller sees 0 afterwards.
			if (meeting.meetingStatus == 2) {
				meeting.meetingStatus = 0;
			}
			values.put("meetingStatus", meeting.meetingStatus);
			values.put("invited", meeting.invited);
			values.put("awaitsFrom", meeting.awaitsFrom);
			values.put("meetingToken", meeting.meetingToken);

			writeableDatabase.replace("Meeting", null, values);
		}
	}

	/**
	 * Filters on start only, with both bounds inclusive. For range 100 to 200, a meeting with
	 * start 90 and end 150 is not returned, but start 200 is. Results are sorted by meetingStatus
	 * first, then by start.
	 */
	public ArrayList<Meeting> getMeetingsInRange(int start, int end) {
		SQLiteDatabase writeableDatabase = database.getReadableDatabase();

		Cursor cursor = writeableDatabase.rawQuery("SELECT * FROM Meeting WHERE start >= ? AND start <= ? ORDER BY meetingStatus, start", new String[]{"" + start, "" + end});

		ArrayList<Meeting> meetings = new ArrayList<>();

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			meetings.add(database.readMeeting(cursor));

		cursor.close();

		return meetings;
	}


	/**
	 * Sends the respondent under "invited" and on success passes the raw response JSON to the
	 * callback; nothing is written to the cache.
	 */
	public void fetchCalendar(int respondent, ResultCallback<JSONObject> callback) {


		MKApp mkApp = MKApp.getInstance();
		AppConfig2 appConfig2 = mkApp.getConfig();
		appConfig2.ensureConfigured();

		String url = appConfig2.userUrl + "/meeting/calendar.json" + buildQueryParams();

		JSONObject body = new JSONObject();

		try {
			body.put("invited", respondent);
		} catch (JSONException exception) {
			exception.printStackTrace();
		}

		Call httpCall = postJson(url, body);

		// OkHttp runs onResponse and onFailure on a background thread. HTTP error statuses still
		// arrive in onResponse; onFailure covers only transport errors where no response was
		// received.
		httpCall.enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) {

				JSONObject json = readJson(response);

				if (response.isSuccessful()) {

					deliverSuccess(callback, json);
				} else {

					// The retry object captures the same respondent and callback, so whatever
					// handleResponse does with it replays an identical request.
					handleResponse(response, json, callback, new CalendarRetry(MeetingApi.this, respondent, callback));
				}
			}

			@Override
			public void onFailure(Call call, IOException exception) {

				notifyFailure(callback);
			}
		});
	}

	/**
	 * when and whenUntil are sent as the given ints, under "when" and "when_until".
	 */
	public void inviteToMeeting(final int respondent, final String why, final int when, final int whenUntil, final int place, final ResultCallback<JSONObject> callback) {

		final JSONObject body = new JSONObject();

		try {
			body.put("why", why);
			body.put("invited", respondent);

			// -1 means no place: for example, place -1 sends no "place" key, and place 7 sends
			// "place": 7.
			if (place != -1)
				body.put("place", place);

			body.put("when", when);
			body.put("when_until", whenUntil);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		MKApp mkApp = MKApp.getInstance();
		AppConfig2 appConfig2 = mkApp.getConfig();
		appConfig2.ensureConfigured();
		Call httpCall = postJson(appConfig2.userUrl + "/meeting/invite.json" + buildQueryParams(), body);

		httpCall.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				JSONObject json = readJson(response);

				if (response.isSuccessful()) {

					// Success yields only notifyEmpty; the response body is not parsed and the
					// local Meeting table is not changed here.
					notifyEmpty(callback);
				} else {

					handleResponse(response, json, callback, new InviteRetry(MeetingApi.this, respondent, why, when, whenUntil, place, callback));
				}
			}

			@Override
			public void onFailure(Call call, IOException exception) {

				notifyFailure(callback);
			}
		});
	}

	/**
	 * Maps server keys to model fields: "why" to description, "when" and "when_until" to start and
	 * end. out collects the highest "version" seen over repeated calls with the same object. A
	 * null or id-less object returns null and leaves out unchanged, so out may be null only in
	 * that case.
	 */
	public Meeting parseMeeting(JSONObject jsonMeeting, SyncVersions out) {
		if (jsonMeeting == null || !jsonMeeting.has("id"))
			return null;

		Meeting meeting = new Meeting();
		meeting.id = jsonMeeting.optInt("id");
		meeting.description = AppUtils.optString(jsonMeeting, "why");
		meeting.start = jsonMeeting.optInt("when");
		meeting.end = jsonMeeting.optInt("when_until");
		meeting.invited = jsonMeeting.optInt("invited");
		meeting.createdBy = jsonMeeting.optInt("createdBy");
		meeting.placeId = jsonMeeting.optInt("place");
		meeting.meetingStatus = jsonMeeting.optInt("meeting_status");
		meeting.awaitsFrom = jsonMeeting.optInt("awaits_from");
		meeting.meetingToken = jsonMeeting.optString("meetingToken");
		meeting.status = AppUtils.optString(jsonMeeting, "status");

		// optInt returns 0 for a missing version, so such a meeting never lowers maxVersion. For
		// example, versions 4, 9 and 7 across three calls leave maxVersion at 9.
		final int recOldVer = jsonMeeting.optInt("version");
		if (out.maxVersion < recOldVer) {
			out.maxVersion = recOldVer;
		}
		out.versionKey = "MEETING_VERSION";


		return meeting;
	}

	/**
	 * The new state is sent under "status", while parseMeeting reads it back from "meeting_status"
	 * in the reply.
	 */
	public void updateMeeting(int id, String why, int start, int end, int place, int meetingStatus, ResultCallback<JSONObject> cb) {
		final JSONObject body = new JSONObject();

		try {
			body.put("why", why);
			body.put("id", id);
			body.put("status", meetingStatus);
			body.put("place", place);
			body.put("when", start);
			body.put("when_until", end);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		final MKApp mkApp = MKApp.getInstance();
		AppConfig2 appConfig2 = mkApp.getConfig();
		appConfig2.ensureConfigured();
		Call httpCall = postJson(appConfig2.userUrl + "/meeting/change.json" + buildQueryParams(), body);

		httpCall.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				JSONObject json = readJson(response);
				if (response.isSuccessful()) {
					SyncVersions version = new SyncVersions();
					// The server's returned meeting replaces the local row. If the reply has no
					// "meeting" object, parseMeeting gets null and returns null, nothing is saved,
					// and deliverSuccess receives null.
					Meeting meeting = parseMeeting(json.optJSONObject("meeting"), version);
					if (meeting != null) {
						MeetingDatabase.saveMeeting(database, meeting);
					}

					storeVersion(version);

					deliverSuccess(cb, json.optJSONObject("meeting"));
				} else {
					handleResponse(response, json, cb, new ChangeMeetingRetry(MeetingApi.this, id, why, start, end, place, meetingStatus, cb));
				}
			}

			@Override
			public void onFailure(Call call, IOException exception) {
				notifyFailure(cb);
			}
		});
	}

	/**
	 * Posts the respondent id; the callback learns only success or failure.
	 */
	public void sendBusinessCard(final int respondent, final ResultCallback<JSONObject> callback) {

		JSONObject body = new JSONObject();

		try {
			body.put("respondent", respondent);
		} catch (JSONException exception) {
			exception.printStackTrace();
		}

		MKApp mkApp = MKApp.getInstance();
		AppConfig2 appConfig2 = mkApp.getConfig();
		appConfig2.ensureConfigured();
		Call httpCall = postJson(appConfig2.userUrl + "/meeting/business-card/send.json" + buildQueryParams(), body);

		httpCall.enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) {

				JSONObject json = readJson(response);

				if (response.isSuccessful()) {

					notifyEmpty(callback);
				} else {

					handleResponse(response, json, callback, new SendBusinessCardRetry(MeetingApi.this, respondent, callback));
				}
			}

			@Override
			public void onFailure(Call call, IOException exception) {

				notifyFailure(callback);
			}
		});
	}

	/**
	 * Asks the server to delete the card with this id. The local BusinessCard row stays until a
	 * later fetchBusinessCards returns that card with status "d".
	 */
	public void deleteBusinessCard(final int id, final ResultCallback<JSONObject> callback) {

		JSONObject body = new JSONObject();

		try {

			body.put("id", id);
		} catch (JSONException exception) {

			exception.printStackTrace();
		}

		MKApp mkApp = MKApp.getInstance();
		AppConfig2 appConfig2 = mkApp.getConfig();
		appConfig2.ensureConfigured();
		Call httpCall = postJson(appConfig2.userUrl + "/meeting/business-card/delete.json" + buildQueryParams(), body);

		httpCall.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				JSONObject json = readJson(response);

				if (response.isSuccessful()) {

					notifyEmpty(callback);
				} else {

					handleResponse(response, json, callback, new DeleteBusinessCardRetry(MeetingApi.this, id, callback));
				}
			}

			@Override
			public void onFailure(Call call, IOException exception) {

				notifyFailure(callback);
			}
		});
	}

	/**
	 * The URL contains the locally stored card version. The enqueued Call is returned, so the
	 * caller keeps a handle on it, for example to cancel it.
	 */
	public Call fetchBusinessCards(ResultCallback<JSONObject> callback) {

		MKApp mkApp = MKApp.getInstance();
		AppConfig2 appConfig2 = mkApp.getConfig();
		appConfig2.ensureConfigured();
		Call httpCall = get2(appConfig2.userUrl + "/meeting/" + getConfigInt("MEETING_BUISSNES_CARD_VERSION") + "/business-cards.json" + buildQueryParams());

		httpCall.enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) {

				JSONObject json = readJson(response);

				if (response.isSuccessful()) {

					JSONArray jsonArray = json.optJSONArray("businessCards");

					String versionKey = null;
					int versionNumber = 0;

					if (jsonArray != null) {

						// Cards are processed in array order. Each parsed card is either deleted
						// or upserted at once, one write per card.
						for (int i = 0, c = jsonArray.length(); i < c; i++) {

							BusinessCard businessCard = parseBusinessCard(jsonArray.optJSONObject(i));

							if (businessCard == null) {

								continue;
							}

							// Set only once a card parses, so an empty array, or one with no
							// id-bearing entries, leaves versionKey null and skips the version
							// write below.
							versionKey = "MEETING_BUISSNES_CARD_VERSION";

							final int recOldVer = jsonArray.optJSONObject(i).optInt("version");
							if (versionNumber < recOldVer) {
								versionNumber = recOldVer;
							}


							// Status "d" marks a card the server removed, so its local row is
							// deleted instead of upserted.
							if (businessCard.status.compareTo("d") == 0) {
								database.getWritableDatabase().delete("BusinessCard", "id = ?", new String[]{"" + businessCard.id});
							} else {
								saveBusinessCard(database, businessCard);
							}
						}
					}
					if (!TextUtils.isEmpty(versionKey)) {

						MKApp mkApp1 = MKApp.getInstance();
						// Versions live in a preferences file per conference, keyed by version
						// name plus language, so each language keeps its own version.
						EncryptedPrefs encryptedPrefs = new EncryptedPrefs("config_" + mkApp1.getConfig().conferenceId, false);
						MKApp mkApp2 = MKApp.getInstance();
						// Only ever raises the stored value: stored 12 and received 15 writes 15,
						// while received 9 leaves 12.
						if (versionNumber > encryptedPrefs.getInt2(versionKey + mkApp2.getConfig().language, 0)) {
							MKApp mkApp3 = MKApp.getInstance();
							encryptedPrefs.putInt2(versionKey + mkApp3.getConfig().language, versionNumber);
						}
					}

					notifyEmpty(callback);
				} else {

					handleResponse(response, json, callback, new BusinessCardsRetry(MeetingApi.this, callback));
				}
			}

			@Override
			public void onFailure(Call call, IOException exception) {

				notifyFailure(callback);
			}
		});

		return httpCall;
	}

	/**
	 * Returns null for an object without "id", so the caller skips it.
	 */
	private BusinessCard parseBusinessCard(JSONObject jsonCard) {
		if (!jsonCard.has("id"))
			return null;

		BusinessCard businessCard = new BusinessCard();
		businessCard.id = jsonCard.optInt("id");
		businessCard.firstName = AppUtils.optString(jsonCard, "firstName");
		businessCard.lastName = AppUtils.optString(jsonCard, "lastName");
		// Commas in the title become line breaks. The spaced forms are replaced first, otherwise
		// stray spaces would remain. For example, "CEO , Founder, Board,Advisor" becomes four
		// lines: CEO, Founder, Board, Advisor.
		businessCard.title = AppUtils.optString(jsonCard, "title").replace(" , ", "\n").replace(", ", "\n").replace(",", "\n");
		businessCard.company = AppUtils.optString(jsonCard, "company");
		businessCard.bio = AppUtils.optString(jsonCard, "bio");
		businessCard.status = AppUtils.optString(jsonCard, "status");
		businessCard.photo = AppUtils.optString(jsonCard, "photo");
		businessCard.socialFacebook = AppUtils.optString(jsonCard, "socialFacebook");
		businessCard.socialTwitter = AppUtils.optString(jsonCard, "socialTwitter");
		businessCard.socialGoogle = AppUtils.optString(jsonCard, "socialGoogle");
		businessCard.socialLinkedin = AppUtils.optString(jsonCard, "socialLinkedin");
		businessCard.contactEmail = AppUtils.optString(jsonCard, "contactEmail");
		businessCard.socialYouTube = AppUtils.optString(jsonCard, "socialYouTube");
		businessCard.socialInstagram = AppUtils.optString(jsonCard, "socialInstagram");
		businessCard.participantId = jsonCard.optInt("participantId");
		businessCard.contactPhone = AppUtils.optString(jsonCard, "contactPhone");

		return businessCard;
	}

	/**
	 * Upserts by id through replace. contactEmail is stored in the socialEmail column, and
	 * loadBusinessCards reads it back from there.
	 */
	private static void saveBusinessCard(MeetingDatabase database, BusinessCard businessCard) {

		SQLiteDatabase writeableDatabase = database.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", businessCard.id);
		values.put("participantId", businessCard.participantId);
		values.put("firstName", businessCard.firstName);
		values.put("lastName", businessCard.lastName);
		values.put("title", businessCard.title);
		values.put("bio", businessCard.bio);
		values.put("photo", businessCard.photo);
		values.put("contactPhone", businessCard.contactPhone);
		values.put("socialFacebook", businessCard.socialFacebook);
		values.put("socialGoogle", businessCard.socialGoogle);
		values.put("socialTwitter", businessCard.socialTwitter);
		values.put("socialLinkedIn", businessCard.socialLinkedin);
		values.put("socialEmail", businessCard.contactEmail);
		values.put("socialYoutube", businessCard.socialYouTube);
		values.put("socialInstagram", businessCard.socialInstagram);
		values.put("company", businessCard.company);

		writeableDatabase.replace("BusinessCard", null, values);
	}

	/**
	 * status is parsed but never stored by saveMeetingPlace; the fetch loop uses it only to decide
	 * between delete and save.
	 */
	private MeetingPlace parseMeetingPlace(JSONObject jsonPlace) {
		if (!jsonPlace.has("id"))
			return null;

		MeetingPlace place = new MeetingPlace();
		place.id = jsonPlace.optInt("id");
		place.name = AppUtils.optString(jsonPlace, "name");
		place.position = jsonPlace.optInt("position");
		place.photo = AppUtils.optString(jsonPlace, "photo");
		place.status = AppUtils.optString(jsonPlace, "status");

		return place;
	}

	/**
	 * Upserts by id through replace; photo may be null and is stored as is.
	 */
	private static void saveMeetingPlace(MeetingDatabase database, MeetingPlace place) {

		SQLiteDatabase writeableDatabase = database.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", place.id);
		values.put("name", place.name);
		values.put("position", place.position);
		values.put("photo", place.photo);

		writeableDatabase.replace("MeetingPlace", null, values);
	}

	/**
	 * Returns every cached card, unfiltered and without ORDER BY, so the order is whatever SQLite
	 * yields. Values are read by position in onCreate's column order, with column 1, socialEmail,
	 * going into contactEmail.
	 */
	public ArrayList<BusinessCard> loadBusinessCards() {

		SQLiteDatabase writeableDatabase = database.getReadableDatabase();

		Cursor cursor = writeableDatabase.rawQuery("SELECT * FROM BusinessCard", null);

		ArrayList<BusinessCard> businessCards = new ArrayList<>();

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

			BusinessCard businessCard = new BusinessCard();

			businessCard.id = cursor.getInt(0);
			businessCard.contactEmail = cursor.getString(1);
			businessCard.contactPhone = cursor.getString(2);
			businessCard.firstName = cursor.getString(3);
			businessCard.lastName = cursor.getString(4);
			businessCard.title = cursor.getString(5);
			businessCard.bio = cursor.getString(6);
			businessCard.photo = cursor.getString(7);
			businessCard.socialFacebook = cursor.getString(8);
			businessCard.socialTwitter = cursor.getString(9);
			businessCard.socialGoogle = cursor.getString(10);
			businessCard.socialLinkedin = cursor.getString(11);
			businessCard.socialYouTube = cursor.getString(12);
			businessCard.socialInstagram = cursor.getString(13);
			businessCard.participantId = cursor.getInt(14);
			businessCard.company = cursor.getString(15);

			businessCards.add(businessCard);
		}

		cursor.close();

		return businessCards;
	}

	/**
	 * The URL carries four stored versions in a fixed order: meeting place, meeting, participants
	 * and tag. One reply then updates meetings, places, tags and users together.
	 */
	public Call fetchIntegratedMeetings(ResultCallback<JSONObject> callback) {

		MKApp mkApp = MKApp.getInstance();
		AppConfig2 appConfig2 = mkApp.getConfig();
		appConfig2.ensureConfigured();
		Call httpCall = get2(appConfig2.userUrl + "/meeting/" + getConfigInt("MEETING_PLACE_VERSION") + "/" + getConfigInt("MEETING_VERSION") + "/" + getConfigInt("PARTICIPANTS_VERSION") + "/" + getConfigInt("TAG_VERSION") + "/meetings-integrated.json" + buildQueryParams());


		httpCall.enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) {

				JSONObject json = readJson(response);

				if (response.isSuccessful()) {
					SyncVersions version;
					// Parsing meetings
					JSONArray array = json.optJSONArray("meetings");
					version = new SyncVersions();
					// storeVersion runs only when the meetings array is present and non-empty, so
					// an empty batch leaves the stored meeting version unchanged.
					if (!AppUtils.isEmpty(array)) {
						for (int i = 0, c = array.length(); i < c; i++) {
							JSONObject jsonMeeting = array.optJSONObject(i);
							Meeting meeting = parseMeeting(jsonMeeting, version);
							if (meeting != null) {
								if (TextUtils.equals(meeting.status, "d")) { // jesli ma status d to usuwam
									database.getWritableDatabase().delete("Meeting", "id = ?", new String[]{"" + meeting.id});
								} else {
									MeetingDatabase.saveMeeting(database, meeting);
								}
							}
						}
						storeVersion(version);
					}

					// Parsing places
					JSONArray placesArray = json.optJSONArray("places");
					// Places follow the same pattern as business cards: skip id-less entries,
					// delete rows marked "d", upsert the rest, and track the highest "version".
					if (!AppUtils.isEmpty(placesArray)) {
						String versionKey = null;
						int versionNumber = 0;
						for (int i = 0, c = placesArray.length(); i < c; i++) {

							JSONObject jsonPlace = placesArray.optJSONObject(i);
							MeetingPlace place = parseMeetingPlace(jsonPlace);
							if (place != null) {
								versionKey = "MEETING_PLACE_VERSION";
								final int recOldVer = jsonPlace.optInt("version");
								if (versionNumber < recOldVer) {
									versionNumber = recOldVer;
								}
								if (TextUtils.equals(place.status, "d")) { // jesli ma status d to usuwam
									database.getWritableDatabase().delete("MeetingPlace", "id = ?", new String[]{"" + place.id});
								} else {
									saveMeetingPlace(database, place);
								}
							}
						}

						// versionKey stays null unless at least one place parsed. The stored
						// MEETING_PLACE_VERSION for the current language is only raised, never
						// lowered.
						if (!TextUtils.isEmpty(versionKey)) {

							EncryptedPrefs encryptedPrefs = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
							if (versionNumber > encryptedPrefs.getInt2(versionKey + MKApp.getInstance().getConfig().language, 0)) {
								encryptedPrefs.putInt2(versionKey + MKApp.getInstance().getConfig().language, versionNumber);
							}
						}
					}

					// Parsing tags
					ConferenceSync.syncTags(MeetingApi.this, json.optJSONArray("tags"));

					// Parsing users
					ConferenceSync.syncUsers(MeetingApi.this, json.optJSONArray("users"));

					// Reached only after meetings, places, tags and users have all been handled.
					// optJSONArray returns null for absent keys, so the two ConferenceSync calls
					// above may receive null.
					notifyEmpty(callback);
				} else {

					handleResponse(response, json, callback, new IntegratedMeetingsRetry(MeetingApi.this, callback));
				}
			}

			@Override
			public void onFailure(Call call, IOException exception) {

				notifyFailure(callback);
			}
		});

		return httpCall;
	}




}
