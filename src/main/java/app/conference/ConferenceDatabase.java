/*
 * Keeps a local SQLite copy of conference content and turns its rows back into model objects:
 * agenda, speakers, participants, partners, surveys, articles, hotels, streams, weather and more.
 * onCreate builds the version-12 schema in one go, and onUpgrade brings older files forward in
 * numbered steps. Each save method upserts one object by id through replace. The load methods run
 * raw queries and read columns by index, so every index must match its SELECT list or the table's
 * column order. Static fields cache a few lists; their static getters fill them on first use
 * through the app's shared database instance, so every ConferenceDatabase object sees the same
 * cached values.
 */
package app.conference;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import app.network.auth.UserApi;
import app.model.Address;
import app.model.AgendaGroup;
import app.model.AgendaItem;
import app.model.Answer;
import app.model.Article;
import app.model.ArticleCategory;
import app.model.ConferenceInfo;
import app.model.ConferenceItem;
import app.model.Contact;
import app.model.FilterItem;
import app.model.GalleryPhoto;
import app.model.Hotel;
import app.model.MapPlan;
import app.model.Material;
import app.model.Notification2;
import app.model.Participant;
import app.model.Partner;
import app.model.PartnerListItem;
import app.model.PartnerType;
import app.model.GalleryItem;
import app.model.Question;
import app.model.Room;
import app.model.SelectableItem;
import app.model.Speaker;
import app.model.SpeakerCategory;
import app.model.SpeakerRole;
import app.model.Stream;
import app.model.Survey;
import app.model.Weather;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import pl.mkonferencja.mowievents.R;
import pl.elnobex.mkonferencja.MKApp;

/**
 * As a SQLiteOpenHelper, the database file is opened lazily by getReadableDatabase or
 * getWritableDatabase. That first open runs onCreate for a new file, or onUpgrade when the stored
 * version is lower than the version passed to the constructor.
 */
public class ConferenceDatabase extends SQLiteOpenHelper {

	/**
	 * Passed to ConferenceSync in onUpgrade and clearAgendaItems, and to AppConfig in
	 * loadNotificationTags, whenever config keys are read or removed.
	 */
	public final Context context;
	/**
	 * First half of the database file name. It is also handed to AppConfig in
	 * loadNotificationTags.
	 */
	public final String dbPrefix;
	/**
	 * Appended to dbPrefix to form the database file name. Nothing else in this class reads it.
	 */
	public final String dbSuffix;
	/**
	 * Static cache filled by getConference. It stays null while the Conference table has no row,
	 * so the next getConference call queries again.
	 */
	public static ConferenceInfo conference;
	/**
	 * Written only by filterAgendaGroups. getAgendaGroups fills it on first use, and an empty list
	 * counts as filled.
	 */
	public static ArrayList<AgendaGroup> agendaGroups;
	/**
	 * Once loaded, this class never refreshes it. Assigning null from outside makes the next
	 * getAgendaCategories call reload from the table.
	 */
	public static ArrayList<FilterItem> agendaCategories;
	/**
	 * Replaced wholesale by reloadTags. getTags fills it only while it is null.
	 */
	public static ArrayList<SelectableItem> tags;
	/**
	 * Participants keyed by id. getParticipant reloads the whole table whenever this is null or
	 * empty.
	 */
	public static SparseArray<Participant> participantsById;

	/**
	 * The file name is dbPrefix followed by dbSuffix, with no cursor factory, at schema version
	 * 12. Raising that number makes the next open call onUpgrade with the old number. A new step
	 * must be added there, and in onCreate, at the same time.
	 */
	public ConferenceDatabase(Context context, String dbPrefix, String dbSuffix) {
		super(context, dbPrefix + dbSuffix, null, 12);
		this.context = context;
		this.dbPrefix = dbPrefix;
		this.dbSuffix = dbSuffix;
	}

	/**
	 * Runs only when the database file does not exist yet. It creates every table directly in its
	 * version-12 shape, so a fresh install never passes through onUpgrade. A column added later
	 * has to appear both here and in a new guarded step of onUpgrade, in the same position,
	 * because several readers depend on physical column order.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE 'Address' ('id' integer PRIMARY KEY AUTOINCREMENT, 'buildingNumber' text, 'latitude' real, 'longitude' real, 'city' string, 'country' text, 'email' text, 'link' text, 'localNumber' text, 'name' text, 'phone' text, 'postalCode' text, 'street' text, 'icon' text, 'isMain' integer, 'pinColor' text, 'oneLineAddress' text);");
		// filter defaults to 1. saveFilterItem never writes it, so every category starts, and
		// after each save stays, checked in loadAgendaCategories.
		db.execSQL("CREATE TABLE 'AgendaCategories' ('id' integer PRIMARY KEY AUTOINCREMENT, 'position' integer, 'name' text, 'color' text, 'filter' integer DEFAULT 1, 'textColor' text);");
		// start and endD are seconds; the cursor helpers multiply them by 1000 to build Dates.
		// speakerType defaults to 1, which matters because saveAgendaItem never writes it.
		db.execSQL("CREATE TABLE 'AgendaItems' ('id' integer PRIMARY KEY AUTOINCREMENT, 'categoryId' integer, 'roomId' integer, 'additionalSpeakers' text, 'title' text, 'descriptionText' text, 'endD' integer, 'start' integer, 'ratable' integer, 'showRate' integer, 'askable' integer, 'speakerType' integer DEFAULT 1, 'hideDate' integer, 'latitude' real, 'longitude' real, 'highlighted' integer, 'amountLimit' integer, 'usedCounter' integer, 'canRegister' integer, 'participants' text, 'groupIds' text, 'amountLimitPerRegister' integer, 'highlightedColor' text, 'photo' text, 'showHighlightedLogoList' text, 'agendaItemSpeakers' text, 'streamType' integer, 'streamCode' text, 'streamPassword' text, 'chatRoomId' integer, 'version' integer );");
		db.execSQL("CREATE TABLE 'Conference' ('id' integer PRIMARY KEY AUTOINCREMENT, 'descriptionText' text, 'endDate' text, 'link' text, 'name' string, 'socialFacebook' text, 'socialGoogle' text, 'socialTwitter' text, 'socialLinkedIn' text, 'socialEmail' text, 'socialYouTube' text, 'socialInstagram' text, 'startDate' text, 'activitiesDescription' text, 'productsDescription' text, 'photo' text, 'hotelMatchingDescription' text);");
		db.execSQL("CREATE TABLE 'Contact' ('id' integer PRIMARY KEY AUTOINCREMENT, 'position' integer, 'descriptionText' text, 'email' text, 'name' string, 'phone' text, 'photo' text, 'type' integer,'additionalDescription' text, 'groupIds' text);");
		db.execSQL("CREATE TABLE 'Speaker' ('id' integer PRIMARY KEY AUTOINCREMENT, 'position' integer, 'descriptionText' text, 'name' text, 'photo' string, 'title' text, 'inList' integer, 'socialFacebook' text, 'socialTwitter' text, 'socialGoogle' text, 'socialLinkedIn' text, 'socialEmail' text, 'socialYouTube' text, 'socialInstagram' text,'firstName' text,'lastName' text,'prefix' text, 'socialLink' text, 'phoneNumber' text, 'userId' integer);");
		// This link table has no key, so replace in saveSpeakerToCategory never meets a conflict
		// and always inserts a new row.
		db.execSQL("CREATE TABLE 'SpeakerToCategory' ('idSpeaker' integer, 'idCategorySpeaker' integer);");
		db.execSQL("CREATE TABLE 'SpeakerCategory' ('id' integer PRIMARY KEY, 'position' integer, 'name' text, 'bgColor' text, 'textColor' text);");
		db.execSQL("CREATE TABLE 'Participant' ('id' integer PRIMARY KEY AUTOINCREMENT, 'nick' text, 'firstName' text, 'lastName' text, 'title' string, 'bio' string, 'photo' text, 'socialFacebook' text, 'socialTwitter' text, 'socialGoogle' text, 'socialLinkedIn' text, 'socialEmail' text, 'socialYoutube' text, 'socialInstagram' text, 'points' integer, 'phoneNumber' text, 'tags' text, 'socialLink' text, 'company' text, 'checkedIn' integer, 'socialXing' text, 'socialEndomondo' text, 'vatId' text);");
		db.execSQL("CREATE TABLE 'Article' ('id' integer PRIMARY KEY AUTOINCREMENT, 'title' text, 'short_description' text, 'description' text, 'category_id' integer, 'photo' text, 'publishedAt' int, 'video' text, 'videoAlt' text);");
		db.execSQL("CREATE TABLE 'ArticleCategory' ('id' integer PRIMARY KEY AUTOINCREMENT, 'name' text, 'position' integer, 'showPublishedDate' integer, 'voteStartsAt' integer, 'voteEndsAt' integer, 'voteable' integer, 'voteMax' integer, 'groupIds' text, 'descriptionCategory' text);");
		db.execSQL("CREATE TABLE 'Photo' ('id' integer PRIMARY KEY AUTOINCREMENT, 'title' text, 'photo' text, 'video' text, 'photoOriginal' text, 'position' integer, 'photoAlbum' integer, 'limitPerUser' integer);");
		db.execSQL("CREATE TABLE 'Notification' ('id' integer PRIMARY KEY AUTOINCREMENT, 'title' text, 'message' text, 'publishAt' integer, 'groupIds' text);");
		db.execSQL("CREATE TABLE 'NotificationTag' ('id' integer PRIMARY KEY AUTOINCREMENT, 'name' text, 'description' text, 'slug' text);");
		// The composite key makes each (agenda item, speaker) pair unique. Saving the same pair
		// twice through replace leaves a single row.
		db.execSQL("CREATE TABLE 'AgendaItemsSpeakers' ('id_agendaItem' INTEGER NOT NULL , 'id_speaker' INTEGER NOT NULL , PRIMARY KEY ('id_agendaItem', 'id_speaker'))");
		db.execSQL("CREATE TABLE 'SpeakerRole' ('id' integer PRIMARY KEY, 'name' text)");
		db.execSQL("CREATE TABLE 'Partner' ('id' integer PRIMARY KEY AUTOINCREMENT, 'name' text, 'description' text, 'partnerTypeId' integer, 'photo' text, 'position' integer, 'link' text, 'socialFacebook' text, 'socialTwitter' text, 'socialGoogle' text, 'socialLinkedIn' text, 'socialEmail' text, 'socialYouTube' text, 'socialInstagram' text, 'voivodeship' text, 'booth' text, 'parentPartnerId' integer, 'exhibitorId' integer, 'user' integer, 'relatedUsers' text, 'shortDescription' text, 'socialPhone' text, 'materials' text, 'photos' text );");
		db.execSQL("CREATE TABLE 'PartnerType' ('id' integer PRIMARY KEY AUTOINCREMENT, 'name' text, 'position' integer, 'grid' integer, 'priority' integer);");
		db.execSQL("CREATE TABLE 'Hotel' ('id' integer PRIMARY KEY AUTOINCREMENT, 'name' text, 'description' text, 'position' integer, 'buildingNumber' text, 'latitude' real, 'longitude' real, 'city' string, 'country' text, 'email' text, 'link' text, 'localNumber' text, 'addressName' text, 'phone' text, 'postalCode' text, 'street' text, 'specialOffer' text, 'photo' text, 'groupIds' text);");
		db.execSQL("CREATE TABLE 'Room' ('id' integer PRIMARY KEY AUTOINCREMENT, 'name' text, 'position' int, 'color' text, 'textColor' text);");
		// getSurvey and getSurveyByTag read this table with SELECT *, and surveyFromCursor picks
		// values by index. The order of these columns, including the ones onUpgrade appends,
		// therefore fixes those indices.
		db.execSQL("CREATE TABLE 'Survey' ('id' integer PRIMARY KEY, 'name' text, 'position' integer, 'description' text, 'startDate' integer, 'endDate' integer, 'published' integer, 'agendaItemId' integer, 'tag' text, 'inList' integer DEFAULT 1, 'isQuiz' integer DEFAULT 0, 'started' integer DEFAULT 0, 'shuffleQuestions' integer, 'shuffleAnswers' integer);");
		// A row here marks a survey as filled. getSurveyByTag drops surveys that have one.
		db.execSQL("CREATE TABLE 'SurveyFilled' ('surveyId' integer PRIMARY KEY, 'filled' integer DEFAULT 1)");
		db.execSQL("CREATE TABLE 'Question' ('id' integer PRIMARY KEY, 'surveyId' integer, 'question' text, 'questionType' integer, 'position' integer, 'scaleFrom' integer, 'scaleTo' integer, 'scaleStep' integer, 'isRequired' integer, 'minAnswers' integer, 'maxAnswers' integer);");
		db.execSQL("CREATE TABLE 'Answer' ('id' integer PRIMARY KEY, 'questionId' integer, 'answer' text, 'position' integer);");
		db.execSQL("CREATE TABLE 'Material' ('id' integer PRIMARY KEY, 'name' text, 'url' text, 'showInGeneral' integer, 'onlyLogged' integer, 'size' text, 'agendaItemId' integer, 'position' integer);");
		// The UNIQUE idAgendaItem keeps at most one favorite row per agenda item.
		// loadAgendaItemsWithRoom reads this table's id to decide the favorite flag.
		db.execSQL("CREATE TABLE 'AgendaFavorites' ('id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , 'idAgendaItem' INTEGER NOT NULL UNIQUE );");
		db.execSQL("CREATE TABLE 'MapPlan' ('id' integer PRIMARY KEY AUTOINCREMENT, 'title' text, 'photo' text, 'position' integer);");
		db.execSQL("CREATE TABLE 'Tag' ('id' integer PRIMARY KEY, 'name' text, 'assignable' integer DEFAULT 1);");
		db.execSQL("CREATE TABLE 'Weather' ('id' integer PRIMARY KEY, 'date' integer, 'precipitationMode' integer, 'temperatureEvening' text, 'pressure' text, 'clouds' integer, 'type' integer, 'windDirectionDegrees' text, 'version' integer, 'temperatureNight' text, 'precipitation' text, 'lastUpdate' integer, 'temperatureMorning' text, 'sunSet' integer, 'weather' integer, 'humidity' integer, 'windDirection' text, 'windSpeed' text, 'sunRise' integer, 'temperatureDay' text );");
		db.execSQL("CREATE TABLE 'Stream' ('id' integer PRIMARY KEY, 'streamType' integer, 'streamStart' integer, 'streamEnd' integer, 'streamName' text, 'streamDescription' text, 'photo' text, 'streamPassword' text, 'streamCode' text, 'chatRoomId' integer, 'groupIds' text, 'streamStartPlayingAt' integer, 'version' integer );");
	}

	/**
	 * Each step is guarded by oldVersion < N and wrapped in its own try, so steps run in ascending
	 * order. A statement that throws skips only the rest of its own step, and later steps still
	 * run. For example, from version 4 to 12 steps 5 through 12 run; from 11 only step 12 runs.
	 * newVersion is not consulted.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Step 2 adds the Stream table, the streaming columns on AgendaItems and the
			// SpeakerRole table. clearAgendaItems then empties agenda rows, speaker links and
			// roles, and removes their version keys, so no row lacks the new columns' values.
			if (oldVersion < 2) {
				db.execSQL("CREATE TABLE 'Stream' ('id' integer PRIMARY KEY, 'streamType' integer, 'streamStart' integer, 'streamEnd' integer, 'streamName' text, 'streamDescription' text, 'photo' text, 'streamPassword' text, 'streamCode' text, 'chatRoomId' integer, 'groupIds' text, 'streamStartPlayingAt' integer, 'version' integer );");
				db.execSQL("ALTER TABLE 'AgendaItems' ADD 'agendaItemSpeakers' text;");
				db.execSQL("ALTER TABLE 'AgendaItems' ADD 'streamType' integer;");
				db.execSQL("ALTER TABLE 'AgendaItems' ADD 'streamCode' text;");
				db.execSQL("ALTER TABLE 'AgendaItems' ADD 'streamPassword' text;");
				db.execSQL("ALTER TABLE 'AgendaItems' ADD 'chatRoomId' integer;");
				db.execSQL("CREATE TABLE 'SpeakerRole' ('id' integer PRIMARY KEY, 'name' text)");
				clearAgendaItems(db);
			}
		} catch (Exception e) {

		}
		try {
			// Step 3 gives Photo its position and album columns. It deletes all photos and removes
			// both photo version keys through ConferenceSync, so existing rows without an album
			// are not kept.
			if (oldVersion < 3) {
				db.execSQL("ALTER TABLE 'Photo' ADD 'position' integer;");
				db.execSQL("ALTER TABLE 'Photo' ADD 'photoAlbum' integer;");
				db.execSQL("DELETE FROM Photo");
				ApiClient cs = new ConferenceSync(context);
				cs.removeConfig("PHOTOS_VERSION");
				cs.removeConfig("PHOTOS_ALBUM_VERSION");
			}
		} catch (Exception e) {

		}
		try {
			// Step 4 adds the partner material and photo columns, then clearPartners empties
			// Partner and removes its language-suffixed version key.
			if (oldVersion < 4) {
				db.execSQL("ALTER TABLE 'Partner' ADD 'materials' text;");
				db.execSQL("ALTER TABLE 'Partner' ADD 'photos' text;");
				clearPartners(db);
			}
		} catch (Exception e) {

		}
		try {
			// Step 5 adds a version column to agenda items. The existing rows, which have no value
			// there, are dropped with clearAgendaItems.
			if (oldVersion < 5) {
				db.execSQL("ALTER TABLE 'AgendaItems' ADD 'version' integer;");
				clearAgendaItems(db);
			}
		} catch (Exception e) {

		}
		try {
			// From version 1, the Stream table created in step 2 already has groupIds, so the last
			// ALTER here throws. The ArticleCategory change and clearArticleCategories have
			// already run by then, and the catch lets the upgrade go on.
			if (oldVersion < 6) {
				db.execSQL("ALTER TABLE 'ArticleCategory' ADD 'descriptionCategory' text;");
				clearArticleCategories(db);
				db.execSQL("ALTER TABLE 'Stream' ADD 'groupIds' text;");
			}
		} catch (Exception e) {

		}
		try {
			// When coming from version 1 the column already exists, so the ALTER throws before
			// clearStreams and the step ends there. From version 2 to 6 it adds the column and
			// empties Stream.
			if (oldVersion < 7) {
				db.execSQL("ALTER TABLE 'Stream' ADD 'streamStartPlayingAt' integer;");
				clearStreams(db);
			}
		} catch (Exception e) {

		}
		try {
			// Same shape as step 7: from version 1 the ALTER fails first and clearStreams is
			// skipped, otherwise the column is added and streams are cleared.
			if (oldVersion < 8) {
				db.execSQL("ALTER TABLE 'Stream' ADD 'version' integer;");
				clearStreams(db);
			}
		} catch (Exception e) {

		}
		try {
			// Step 9 creates the table that records filled surveys. Older files had no such
			// record, so all their surveys count as unfilled afterwards.
			if (oldVersion < 9) {
				db.execSQL("CREATE TABLE 'SurveyFilled' ('surveyId' integer PRIMARY KEY, 'filled' integer DEFAULT 1)");
			}
		} catch (Exception e) {

		}
		try {
			// ADD with DEFAULT 0 gives every existing survey 0 in both columns, so this step needs
			// no clear.
			if (oldVersion < 10) {
				db.execSQL("ALTER TABLE 'Survey' ADD 'isQuiz' integer DEFAULT 0");
				db.execSQL("ALTER TABLE 'Survey' ADD 'started' integer DEFAULT 0");
			}
		} catch (Exception e) {

		}
		try {
			// Step 11 repeats the step-3 pattern for limitPerUser: it deletes all photos and
			// removes both photo version keys.
			if (oldVersion < 11) {
				db.execSQL("ALTER TABLE 'Photo' ADD 'limitPerUser' integer;");
				db.execSQL("DELETE FROM Photo");
				ApiClient cs = new ConferenceSync(context);
				cs.removeConfig("PHOTOS_VERSION");
				cs.removeConfig("PHOTOS_ALBUM_VERSION");
			}
		} catch (Exception e) {

		}
		try {
			// Step 12 adds the two shuffle flags with default 0, then clearSurveys deletes the
			// surveys and removes the language-suffixed survey version key.
			if (oldVersion < 12) {
				db.execSQL("ALTER TABLE 'Survey' ADD 'shuffleQuestions' integer DEFAULT 0");
				db.execSQL("ALTER TABLE 'Survey' ADD 'shuffleAnswers' integer DEFAULT 0");
				clearSurveys(db);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Only delegates to SQLiteOpenHelper. The static caches keep their values after the database
	 * is closed.
	 */
	@Override
	public void close() {
		super.close();
	}

	/**
	 * The INNER JOIN with GROUP BY ac.id returns each category once, and only if at least one
	 * agenda item uses it, ordered by position. For example, with categories 1, 2 and 3 and items
	 * only in 1 and 3, two FilterItems come back.
	 */
	public final ArrayList<FilterItem> loadAgendaCategories() {
		Cursor cc = getReadableDatabase().rawQuery("SELECT ac.id, ac.position, ac.name, ac.color, ac.filter, ac.textColor FROM AgendaCategories AS ac INNER JOIN AgendaItems AS ai ON ac.id = ai.categoryId GROUP BY ac.id ORDER BY ac.position", null);
		cc.moveToFirst();
		ArrayList<FilterItem> categories = new ArrayList<FilterItem>();
		while (!cc.isAfterLast()) {
			FilterItem f = new FilterItem();
			f.id = cc.getInt(0);
			f.position = cc.getInt(1);
			f.name = cc.getString(2);
			// Colors are stored without the leading hash, so one is added here. textColor is left
			// exactly as stored.
			f.color = "#" + cc.getString(3);
			f.textColor = cc.getString(5);
			// checked comes from the filter column, which only ever holds its default of 1 through
			// this class's saves.
			f.checked = cc.getInt(4) == 1;
			categories.add(f);
			cc.moveToNext();
		}
		cc.close();
		return categories;
	}

	/**
	 * Lazily reads through the app's shared database instance. An empty list is cached too, so
	 * categories saved after the first call are not seen until the field is reset.
	 */
	public static ArrayList<FilterItem> getAgendaCategories() {
		if (agendaCategories == null) {
			agendaCategories = MKApp.getInstance().getDatabase().loadAgendaCategories();
		}
		return agendaCategories;
	}

	/**
	 * loadGroupIds collects the group ids used by agenda items, and filterAgendaGroups turns them
	 * into the static list. An empty result is cached and not reloaded.
	 */
	public static ArrayList<AgendaGroup> getAgendaGroups() {
		if (agendaGroups == null) {
			filterAgendaGroups(MKApp.getInstance().getDatabase().loadGroupIds());
		}
		return agendaGroups;
	}

	// Keeps only the known groups that are used by agenda items
	public static void filterAgendaGroups(ArrayList<AgendaGroup> usedGroups) {
		// The result keeps the order of UserApi.getGroups(). A group is added once for every
		// match in usedGroups. loadGroupIds never returns a duplicate id, so in practice each
		// group appears at most once.
		ArrayList<AgendaGroup> allGroups = UserApi.getGroups();
		agendaGroups = new ArrayList<>();
		for (int i = 0; i < allGroups.size(); i++) {
			AgendaGroup group = allGroups.get(i);
			for (int j = 0; j < usedGroups.size(); j++) {
				if (usedGroups.get(j).id == group.id) {
					agendaGroups.add(group);
				}
			}
		}
	}

	/**
	 * Loads the single Conference row and attaches every row of the Address table to it. When the
	 * table is empty, null is stored and returned, so the next call queries again instead of
	 * caching a miss.
	 */
	public static ConferenceInfo getConference() {
		if (conference == null) {
			ConferenceDatabase db = MKApp.getInstance().getDatabase();
			ConferenceInfo loaded = db.loadConference();
			conference = loaded;
			if (loaded != null) {
				loaded.addresses = db.loadAddresses();
			}
		}
		return conference;
	}

	public static ArrayList<SelectableItem> getTags() {
		if (tags == null) {
			tags = MKApp.getInstance().getDatabase().loadTags();
		}
		return tags;
	}

	/**
	 * Returns null only when the Participant table is empty. An id that is not in the map gets a
	 * new placeholder carrying that id and the localized hidden nick; the placeholder is not
	 * cached. For example, with participants 5 and 9 loaded, id 5 returns the stored object and id
	 * 7 returns a placeholder with id 7.
	 */
	public static Participant getParticipant(Context context, int id) {
		// An empty map is treated like an unloaded one, so with no participants stored every call
		// runs the query again.
		if (participantsById == null || participantsById.size() == 0) {
			participantsById = MKApp.getInstance().getDatabase().loadParticipants();
		}
		if (participantsById != null && participantsById.size() != 0) {
			Participant participant = participantsById.get(id);
			if (participant != null) {
				return participant;
			}
			Participant hidden = new Participant();
			hidden.id = id;
			hidden.nick = context.getString(R.string.hidden);
			return hidden;
		}
		return null;
	}

	/**
	 * Reads every address with no ORDER BY, so the list order is whatever SQLite returns. isMain
	 * is kept as an int.
	 */
	public final ArrayList<Address> loadAddresses() {
		Cursor c = getReadableDatabase().rawQuery("SELECT id, buildingNumber, latitude, longitude, city, country, email, link, localNumber, name, phone, postalCode, street, icon, isMain, pinColor, oneLineAddress FROM Address", null);
		c.moveToFirst();
		ArrayList<Address> addresses = new ArrayList<Address>();
		while (!c.isAfterLast()) {
			Address address = new Address();
			address.id = c.getInt(0);
			address.buildingNumber = c.getString(1);
			address.latitude = c.getDouble(2);
			address.longitude = c.getDouble(3);
			address.city = c.getString(4);
			address.country = c.getString(5);
			address.email = c.getString(6);
			address.link = c.getString(7);
			address.localNumber = c.getString(8);
			address.name = c.getString(9);
			address.phone = c.getString(10);
			address.postalCode = c.getString(11);
			address.street = c.getString(12);
			address.icon = c.getString(13);
			address.isMain = c.getInt(14);
			address.pinColor = c.getString(15);
			address.oneLineAddress = c.getString(16);
			c.moveToNext();
			addresses.add(address);
		}
		c.close();
		return addresses;
	}

	public ArrayList<SelectableItem> loadTags() {
		// SELECT * means indices 0 to 2 follow the Tag table's declared order: id, name,
		// assignable.
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM Tag", null);
		c.moveToFirst();
		ArrayList<SelectableItem> list = new ArrayList<SelectableItem>();
		while (!c.isAfterLast()) {
			SelectableItem f = new SelectableItem();
			f.id = c.getInt(0);
			f.name = c.getString(1);
			f.assignable = c.getInt(2);
			list.add(f);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Replaces the static cache with a fresh read, so getTags returns the new list afterwards.
	 */
	public void reloadTags() {
		tags = loadTags();
	}

	/**
	 * The lower-case table name still reads Conference, because SQLite matches table names without
	 * regard to case. If several rows exist, the last one visited wins; with none, null is
	 * returned.
	 */
	public final ConferenceInfo loadConference() {
		ConferenceInfo conference2 = null;
		Cursor c = getReadableDatabase().rawQuery("SELECT id, descriptionText, endDate, link, name, socialFacebook, socialGoogle, socialTwitter, socialLinkedIn, socialEmail, socialYouTube, socialInstagram, startDate, activitiesDescription, productsDescription, photo, hotelMatchingDescription FROM conference", null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			conference2 = new ConferenceInfo();
			conference2.id = c.getInt(0);
			conference2.descriptionText = c.getString(1);
			conference2.endDate = c.getString(2);
			conference2.link = c.getString(3);
			conference2.name = c.getString(4);
			conference2.socialFacebook = c.getString(5);
			conference2.socialGoogle = c.getString(6);
			conference2.socialTwitter = c.getString(7);
			conference2.socialLinkedIn = c.getString(8);
			conference2.socialEmail = c.getString(9);
			conference2.socialYouTube = c.getString(10);
			conference2.socialInstagram = c.getString(11);
			conference2.startDate = c.getString(12);
			conference2.activitiesDescription = c.getString(13);
			conference2.productsDescription = c.getString(14);
			conference2.photo = c.getString(15);
			conference2.hotelMatchingDescription = c.getString(16);
			c.moveToNext();
		}
		c.close();
		return conference2;
	}

	public void saveConference(ConferenceInfo conference2) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", conference2.id);
		cv.put("descriptionText", conference2.descriptionText);
		cv.put("endDate", conference2.endDate);
		cv.put("link", conference2.link);
		cv.put("name", conference2.name);
		cv.put("socialFacebook", conference2.socialFacebook);
		cv.put("socialGoogle", conference2.socialGoogle);
		cv.put("socialTwitter", conference2.socialTwitter);
		cv.put("socialLinkedIn", conference2.socialLinkedIn);
		cv.put("socialEmail", conference2.socialEmail);
		cv.put("socialYouTube", conference2.socialYouTube);
		cv.put("socialInstagram", conference2.socialInstagram);
		cv.put("startDate", conference2.startDate);
		cv.put("activitiesDescription", conference2.activitiesDescription);
		cv.put("productsDescription", conference2.productsDescription);
		cv.put("hotelMatchingDescription", conference2.hotelMatchingDescription);
		cv.put("photo", conference2.photo);
		// replace is SQLite's INSERT OR REPLACE: a row with the same primary key is deleted and a
		// new one inserted. Columns left out of the values therefore become NULL or their default
		// instead of keeping the old data. Every save method in this class relies on this to
		// upsert by id.
		db.replace("Conference", null, cv);
	}

	/**
	 * Writes all seventeen Address columns, so a replace keeps nothing from the previous row with
	 * this id.
	 */
	public void saveAddress(Address address) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", address.id);
		cv.put("buildingNumber", address.buildingNumber);
		cv.put("latitude", address.latitude);
		cv.put("longitude", address.longitude);
		cv.put("city", address.city);
		cv.put("country", address.country);
		cv.put("email", address.email);
		cv.put("link", address.link);
		cv.put("localNumber", address.localNumber);
		cv.put("name", address.name);
		cv.put("phone", address.phone);
		cv.put("postalCode", address.postalCode);
		cv.put("street", address.street);
		cv.put("icon", address.icon);
		cv.put("isMain", address.isMain);
		cv.put("pinColor", address.pinColor);
		cv.put("oneLineAddress", address.oneLineAddress);

		db.replace("Address", null, cv);
	}

	public void saveTag(SelectableItem tag) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", tag.id);
		cv.put("name", tag.name);
		cv.put("assignable", tag.assignable);
		db.replace("Tag", null, cv);
	}

	/**
	 * Writes every Photo column, including the album and per-user limit added by onUpgrade steps 3
	 * and 11.
	 */
	public void saveGalleryPhoto(GalleryPhoto galleryPhoto) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", galleryPhoto.id);
		cv.put("title", galleryPhoto.title);
		cv.put("photo", galleryPhoto.photo);
		cv.put("video", galleryPhoto.video);
		cv.put("photoOriginal", galleryPhoto.photoOriginal);
		cv.put("position", galleryPhoto.position);
		cv.put("photoAlbum", galleryPhoto.photoAlbum);
		cv.put("limitPerUser", galleryPhoto.limitPerUser);
		db.replace("Photo", null, cv);
	}

	/**
	 * Same as saveGalleryPhoto; kept as a second name for callers.
	 */
	public void savePhoto(GalleryPhoto galleryPhoto) {
		saveGalleryPhoto(galleryPhoto);
	}

	/**
	 * Same as deleteGalleryPhoto.
	 */
	public void deletePhoto(int id) {
		deleteGalleryPhoto(id);
	}

	/**
	 * Returns only photos whose photoAlbum is -2, ordered by position. Titles pass through
	 * AppUtils.stripHtml, and every item starts with state 0. The objects are GalleryPhoto
	 * instances typed as GalleryItem.
	 */
	public ArrayList<GalleryItem> loadDefaultAlbumPhotos() {
		Cursor c = getReadableDatabase().rawQuery("SELECT id, title, photo, video, photoOriginal, limitPerUser FROM Photo WHERE photoAlbum = ? ORDER BY position", new String[] { "-2" });
		c.moveToFirst();
		ArrayList<GalleryItem> photos = new ArrayList<GalleryItem>();
		while (!c.isAfterLast()) {
			GalleryItem photo = new GalleryPhoto();
			photo.id = c.getInt(0);
			photo.title = app.utils.AppUtils.stripHtml(c.getString(1));
			photo.photo = c.getString(2);
			photo.video = c.getString(3);
			photo.photoOriginal = c.getString(4);
			photo.limitPerUser = c.getInt(5);
			photo.state = 0;
			photos.add(photo);
			c.moveToNext();
		}
		c.close();
		return photos;
	}

	public void deleteGalleryPhoto(int id) {
		SQLiteDatabase db = getWritableDatabase();
		// The StringBuilder turns the id into the text form the selection argument needs, the same
		// as String.valueOf elsewhere.
		db.delete("Photo", "id = ?", new String[] { new StringBuilder().append(id).toString() });
	}

	public void deleteAddress(Address address) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("Address", "id = ?", new String[] { new StringBuilder().append(address.id).toString() });
	}

	public void deleteTag(int tagId) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("Tag", "id = ?", new String[] { String.valueOf(tagId) });
	}

	/**
	 * Each distinct groupIds string is parsed as a JSON array of ids, and ids repeated across rows
	 * are merged. For example, the rows "[1,2]" and "[2,3]" give groups 1, 2 and 3 in that order.
	 * Rows with NULL groupIds are left out as well, because the != '' comparison is not true for
	 * NULL.
	 */
	public final ArrayList<AgendaGroup> loadGroupIds() {
		Cursor c = getReadableDatabase().rawQuery("SELECT DISTINCT groupIds FROM AgendaItems WHERE groupIds != ''", null);
		c.moveToFirst();
		ArrayList<AgendaGroup> groups = new ArrayList<AgendaGroup>();

		while (!c.isAfterLast()) {
			JSONArray groupIds = null;
			try {
				groupIds = new JSONArray(c.getString(0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// groupIds stays null when the text is not valid JSON, so that row adds nothing and
			// the loop moves on.
			if (groupIds != null) {
				for (int i=0;i<groupIds.length();i++) {
					// optInt yields 0 for an entry that is not a number, so such entries become a
					// group with id 0.
					int groupId = groupIds.optInt(i);
					boolean found = false;
					// A linear scan of the groups found so far removes duplicates. The cost grows
					// with the product of ids read and groups kept, which is fine for short lists.
					for (int j=0;j<groups.size();j++) {
						if (groupId == groups.get(j).id) {
							found = true;
						}
					}
					if (!found) {
						AgendaGroup g = new AgendaGroup();
						g.id = groupId;
						groups.add(g);
					}
				}
			}
			c.moveToNext();
		}
		c.close();
		return groups;
	}

	/**
	 * The filter column is not written, so a replace resets it to its default of 1.
	 */
	public void saveFilterItem(FilterItem filter) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", filter.id);
		cv.put("position", filter.position);
		cv.put("name", filter.name);
		cv.put("color", filter.color);
		cv.put("textColor", filter.textColor);
		db.replace("AgendaCategories", null, cv);
	}

	/**
	 * isRequired is stored as 1 or 0, and loadQuestions turns it back into a boolean by testing
	 * for 1.
	 */
	public void saveQuestion(Question question) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", question.id);
		cv.put("surveyId", question.surveyId);
		cv.put("position", question.position);
		cv.put("question", question.question);
		cv.put("questionType", question.questionType);
		cv.put("scaleFrom", question.scaleFrom);
		cv.put("scaleTo", question.scaleTo);
		cv.put("scaleStep", question.scaleStep);
		cv.put("isRequired", question.isRequired ? 1 : 0);
		cv.put("minAnswers", question.minAnswers);
		cv.put("maxAnswers", question.maxAnswers);
		db.replace("Question", null, cv);
	}

	public void saveRoom(Room room) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", room.id);
		cv.put("name", room.name);
		cv.put("color", room.color);
		cv.put("textColor", room.textColor);
		cv.put("position", room.position);
		db.replace("Room", null, cv);
	}

	/**
	 * position is stored only for ordering; loadQuestions sorts answers by it but never reads it
	 * back into the Answer.
	 */
	public void saveAnswer(Answer answer) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", answer.id);
		cv.put("questionId", answer.questionId);
		cv.put("answer", answer.answer);
		cv.put("position", answer.position);
		db.replace("Answer", null, cv);
	}

	/**
	 * firstName, lastName and prefix are stored here, but only lastName is used later, as the sort
	 * key for sortType 2 in loadSpeakers. getSpeakersForAgendaItem and loadSpeakers do not read
	 * these three fields back.
	 */
	public void saveSpeaker(Speaker speaker) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", speaker.id);
		cv.put("position", speaker.position);
		cv.put("descriptionText", speaker.descriptionText);
		cv.put("name", speaker.name);
		cv.put("firstName", speaker.firstName);
		cv.put("lastName", speaker.lastName);
		cv.put("prefix", speaker.prefix);
		cv.put("photo", speaker.photo);
		cv.put("title", speaker.title);
		cv.put("inList", speaker.inList);
		cv.put("socialFacebook", speaker.socialFacebook);
		cv.put("socialGoogle", speaker.socialGoogle);
		cv.put("socialTwitter", speaker.socialTwitter);
		cv.put("socialLinkedIn", speaker.socialLinkedIn);
		cv.put("socialEmail", speaker.socialEmail);
		cv.put("phoneNumber", speaker.phoneNumber);
		cv.put("socialYouTube", speaker.socialYouTube);
		cv.put("socialInstagram", speaker.socialInstagram);
		cv.put("socialLink", speaker.socialLink);
		cv.put("userId", speaker.userId);
		db.replace("Speaker", null, cv);
	}

	/**
	 * Expects the column layout of loadAgendaItems and getAgendaItem. Index 10 (speakerType) is
	 * skipped, and groupIds, speakers, room and favorite are left unset because that query does
	 * not carry them.
	 */
	public final AgendaItem agendaItemFromCursor(Cursor c) {
		AgendaItem item = new AgendaItem();
		item.id = c.getInt(0);
		item.categoryId = c.getInt(1);
		item.additionalSpeakers = c.getString(2);
		item.title = c.getString(3);
		item.descriptionText = c.getString(4);
		item.end = c.getLong(5);
		item.start = c.getLong(6);
		item.ratable = c.getInt(7) == 1;
		item.showRate = c.getInt(8) == 1;
		item.askable = c.getInt(9) == 1;
		item.hideDate = c.getInt(11) == 1;
		item.latitude = c.getDouble(12);
		item.longitude = c.getDouble(13);
		item.highlighted = c.getInt(14) == 1;
		item.amountLimit = c.getInt(15);
		item.usedCounter = c.getInt(16);
		item.canRegister = c.getInt(17) == 1;
		item.participants = c.getString(18);
		item.amountLimitPerRegister = c.getInt(19);
		item.roomId = c.getInt(20);
		item.highlightedColor = c.getInt(21);
		item.photo = c.getString(22);
		item.showHighlightedLogoList = c.getInt(23) == 1;
		item.agendaItemSpeakers = c.getString(24);
		item.streamType = c.getInt(25);
		item.streamCode = c.getString(26);
		item.streamPassword = c.getString(27);
		item.chatRoomId = c.getInt(28);
		item.version = c.getInt(29);

		// Stored times are seconds, hence the factor of 1000 for Date. endD 0 means no end, so
		// endDate stays unset. duration is also in seconds and never negative: start 3600 with end
		// 5400 gives 1800, while start 3600 with end 0 gives -3600, clamped to 0.
		item.startDate = new Date(item.start * 1000);
		if (item.end != 0) {
			item.endDate = new Date(item.end * 1000);
		}
		item.duration = item.end - item.start;
		if (item.duration < 0) {
			item.duration = 0;
		}
		return item;
	}

	/**
	 * Expects the with-room layout of loadAgendaItemsWithRoom up to index 30, then groupIds at 31
	 * and the speaker and stream columns at 32 to 37, one place later than that query. Each call
	 * runs one extra speaker query through getSpeakersForAgendaItem.
	 */
	public final AgendaItem agendaItemWithRoomFromCursor(Cursor c) {
		AgendaItem item = new AgendaItem();
		item.id = c.getInt(0);
		item.categoryId = c.getInt(1);
		item.additionalSpeakers = c.getString(2);
		item.title = c.getString(3);
		item.descriptionText = c.getString(4);
		item.end = c.getLong(5);
		item.speakers = getSpeakersForAgendaItem(item.id);
		item.start = c.getLong(6);
		int roomId = c.getInt(7);
		item.roomId = roomId;
		if (roomId > 0) {
			Room r = new Room();
			item.room = r;
			r.id = roomId;
			r.name = c.getString(8);
			item.room.color = c.getString(16);
			item.room.textColor = c.getString(17);
		}
		item.favorite = c.getLong(9) > 0;
		item.ratable = c.getInt(10) == 1;
		item.showRate = c.getInt(11) == 1;
		item.categoryColor = "#" + c.getString(12);
		item.askable = c.getInt(13) == 1;
		item.categoryName = c.getString(14);
		item.categoryTextColor = c.getString(18);
		item.hideDate = c.getInt(19) == 1;
		item.latitude = c.getDouble(20);
		item.longitude = c.getDouble(21);
		item.highlighted = c.getInt(22) == 1;
		item.amountLimit = c.getInt(23);
		item.usedCounter = c.getInt(24);
		item.canRegister = c.getInt(25) == 1;
		item.participants = c.getString(26);
		item.amountLimitPerRegister = c.getInt(27);
		item.highlightedColor = c.getInt(28);
		item.photo = c.getString(29);
		item.showHighlightedLogoList = c.getInt(30) == 1;
		item.groupIds = c.getString(31);
		item.agendaItemSpeakers = c.getString(32);
		item.streamType = c.getInt(33);
		item.streamCode = c.getString(34);
		item.streamPassword = c.getString(35);
		item.chatRoomId = c.getInt(36);
		item.version = c.getInt(37);

		item.startDate = new Date(item.start * 1000);
		if (item.end != 0) {
			item.endDate = new Date(item.end * 1000);
		}
		item.duration = item.end - item.start;
		if (item.duration < 0) {
			item.duration = 0;
		}
		return item;
	}

	/**
	 * Returns every agenda item unsorted and without speakers, room or favorite data; the mapping
	 * is delegated to agendaItemFromCursor.
	 */
	public ArrayList<AgendaItem> loadAgendaItems() {
		Cursor c = getReadableDatabase().rawQuery("SELECT id, categoryId, additionalSpeakers, title, descriptionText, endD, start, ratable, showRate, askable, speakerType, hideDate, latitude, longitude, highlighted, amountLimit, usedCounter, canRegister, participants, amountLimitPerRegister, roomId, highlightedColor, photo, showHighlightedLogoList, agendaItemSpeakers, streamType, streamCode, streamPassword, chatRoomId, version FROM AgendaItems", null);
		c.moveToFirst();
		ArrayList<AgendaItem> agendaItems = new ArrayList<AgendaItem>();
		while (!c.isAfterLast()) {
			AgendaItem item = agendaItemFromCursor(c);

			agendaItems.add(item);
			c.moveToNext();
		}
		c.close();
		return agendaItems;
	}

	/**
	 * The LEFT JOINs keep an item even when its category, room or favorite row is missing. Only
	 * items with canRegister = 1 are returned, ordered by start, then room name, then id. Speakers
	 * cost one extra query per row.
	 */
	public ArrayList<AgendaItem> loadAgendaItemsWithRoom() {
		Cursor c = getReadableDatabase().rawQuery("SELECT AI.id, AI.categoryId, AI.additionalSpeakers, AI.title, AI.descriptionText, AI.endD, AI.start, R.id AS roomId, R.name AS roomName, AF.id, AI.ratable, AI.showRate, AC.color, AI.askable, AC.name, AI.speakerType, R.color, R.textColor, AC.textColor, AI.hideDate, AI.latitude, AI.longitude, AI.highlighted, AI.amountLimit, AI.usedCounter, AI.canRegister, AI.participants, AI.amountLimitPerRegister, AI.highlightedColor, AI.photo, AI.showHighlightedLogoList, AI.agendaItemSpeakers, AI.streamType, AI.streamCode, AI.streamPassword, AI.chatRoomId, AI.version FROM AgendaItems AS AI LEFT JOIN AgendaCategories as AC ON AI.categoryId = AC.id LEFT JOIN Room AS R ON AI.roomId = R.id LEFT JOIN AgendaFavorites AS AF ON AF.idAgendaItem = AI.id WHERE AI.canRegister = 1 ORDER BY AI.start, R.name, AI.id", null);
		c.moveToFirst();
		ArrayList<AgendaItem> agendaItems = new ArrayList<AgendaItem>();
		while (!c.isAfterLast()) {
			AgendaItem item = new AgendaItem();

			item.id = c.getInt(0);
			item.categoryId = c.getInt(1);
			item.additionalSpeakers = c.getString(2);
			item.title = c.getString(3);
			item.descriptionText = c.getString(4);
			item.end = c.getLong(5);
			item.speakers = getSpeakersForAgendaItem(item.id);
			item.start = c.getLong(6);
			// The room id comes from R.id, not AI.roomId. An item that points at a room missing
			// from Room therefore reads 0 and gets no Room object.
			int roomId = c.getInt(7);
			item.roomId = roomId;
			if (roomId > 0) {
				Room r = new Room();
				item.room = r;
				r.id = roomId;
				r.name = c.getString(8);
				item.room.color = c.getString(16);
				item.room.textColor = c.getString(17);
			}
			// AF.id is NULL for items without a favorite row; it reads as 0 here, which gives
			// false.
			item.favorite = c.getLong(9) > 0;
			item.ratable = c.getInt(10) == 1;
			item.showRate = c.getInt(11) == 1;
			// Category colors are stored without the hash, so one is prefixed as in
			// loadAgendaCategories.
			item.categoryColor = "#" + c.getString(12);
			item.askable = c.getInt(13) == 1;
			item.categoryName = c.getString(14);
			item.categoryTextColor = c.getString(18);
			item.hideDate = c.getInt(19) == 1;
			item.latitude = c.getDouble(20);
			item.longitude = c.getDouble(21);
			item.highlighted = c.getInt(22) == 1;
			item.amountLimit = c.getInt(23);
			item.usedCounter = c.getInt(24);
			item.canRegister = c.getInt(25) == 1;
			item.participants = c.getString(26);
			item.amountLimitPerRegister = c.getInt(27);
			item.highlightedColor = c.getInt(28);
			item.photo = c.getString(29);
			item.showHighlightedLogoList = c.getInt(30) == 1;
			item.agendaItemSpeakers = c.getString(31);
			item.streamType = c.getInt(32);
			item.streamCode = c.getString(33);
			item.streamPassword = c.getString(34);
			item.chatRoomId = c.getInt(35);
			item.version = c.getInt(36);

			// Same conversion as agendaItemFromCursor: seconds become milliseconds, end 0 leaves
			// endDate unset, and a negative duration is clamped to 0.
			item.startDate = new Date(item.start * 1000);
			if (item.end != 0) {
				item.endDate = new Date(item.end * 1000);
			}
			item.duration = item.end - item.start;
			if (item.duration < 0) {
				item.duration = 0;
			}

			agendaItems.add(item);
			c.moveToNext();
		}
		c.close();
		return agendaItems;
	}

	/**
	 * Never returns null. When no row has this id, the blank AgendaItem created below is returned,
	 * so callers such as getSurvey can read its title, which is then null.
	 */
	public AgendaItem getAgendaItem(int id) {
		Cursor c = getReadableDatabase().rawQuery("SELECT id, categoryId, additionalSpeakers, title, descriptionText, endD, start, ratable, showRate, askable, speakerType, hideDate, latitude, longitude, highlighted, amountLimit, usedCounter, canRegister, participants, amountLimitPerRegister, roomId, highlightedColor, photo, showHighlightedLogoList, agendaItemSpeakers, streamType, streamCode, streamPassword, chatRoomId, version FROM AgendaItems where id = ? ", new String[] { String.valueOf(id) });
		c.moveToFirst();
		AgendaItem item = new AgendaItem();
		while (!c.isAfterLast()) {
			item = agendaItemFromCursor(c);

			c.moveToNext();
		}
		c.close();
		return item;
	}

	/**
	 * Booleans passed through ContentValues are stored by SQLite as 1 and 0, matching the == 1
	 * tests in the readers. speakerType is not written, so each replace resets it to its default
	 * of 1.
	 */
	public void saveAgendaItem(AgendaItem item) {
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", item.id);
		cv.put("categoryId", item.categoryId);
		cv.put("additionalSpeakers", item.additionalSpeakers);
		cv.put("agendaItemSpeakers", item.agendaItemSpeakers);
		cv.put("title", item.title);
		cv.put("descriptionText", item.descriptionText);
		cv.put("endD", item.end);
		cv.put("start", item.start);
		cv.put("roomId", item.roomId);
		cv.put("ratable", item.ratable);
		cv.put("showRate", item.showRate);
		cv.put("askable", item.askable);
		cv.put("hideDate", item.hideDate);
		cv.put("latitude", item.latitude);
		cv.put("longitude", item.longitude);
		cv.put("highlighted", item.highlighted);
		cv.put("amountLimit", item.amountLimit);
		cv.put("amountLimitPerRegister", item.amountLimitPerRegister);
		cv.put("usedCounter", item.usedCounter);
		cv.put("canRegister", item.canRegister ? 1 : 0);
		cv.put("participants", item.participants);
		cv.put("groupIds", item.groupIds);
		cv.put("highlightedColor", item.highlightedColor);
		cv.put("photo", item.photo);
		cv.put("showHighlightedLogoList", item.showHighlightedLogoList ? 1 : 0);
		cv.put("streamType", item.streamType);
		cv.put("streamCode", item.streamCode);
		cv.put("streamPassword", item.streamPassword);
		cv.put("chatRoomId", item.chatRoomId);
		cv.put("version", item.version);
		sqLiteDatabase.replace("AgendaItems", null, cv);
	}

	public void deleteAgendaItem(int id) {
		getWritableDatabase().delete("AgendaItems", "id = ?", new String[] { String.valueOf(id) });
	}

	public void deleteAgendaCategory(int id) {
		getWritableDatabase().delete("AgendaCategories", "id = ?", new String[] { String.valueOf(id) });
	}

	public void deleteQuestion(int id) {
		getWritableDatabase().delete("Question", "id = ?", new String[] { String.valueOf(id) });
	}

	public void deleteAnswer(int id) {
		getWritableDatabase().delete("Answer", "id = ?", new String[] { String.valueOf(id) });
	}

	public void deleteRoom(int id) {
		getWritableDatabase().delete("Room", "id = ?", new String[] { String.valueOf(id) });
	}

	public void deleteSpeaker(int id) {
		getWritableDatabase().delete("Speaker", "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * The category's links in SpeakerToCategory are removed too, so no speaker stays tied to a
	 * deleted category.
	 */
	public void deleteSpeakerCategory(int id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("SpeakerCategory", "id = ?", new String[] { String.valueOf(id) });
		db.delete("SpeakerToCategory", "idCategorySpeaker = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Removes every category link of one speaker, which leaves the speaker out of any category
	 * filter in loadSpeakers.
	 */
	public void deleteSpeakerToCategory(int idSpeaker) {
		getWritableDatabase().delete("SpeakerToCategory", "idSpeaker = ?", new String[] { String.valueOf(idSpeaker) });
	}

	/**
	 * Removes all speaker links of one agenda item; the speakers themselves stay.
	 */
	public void deleteAgendaItemSpeaker(int idAgendaItem) {
		getWritableDatabase().delete("AgendaItemsSpeakers", "id_agendaItem = ?", new String[] { String.valueOf(idAgendaItem) });
	}

	public void deleteSpeakerRole(int id) {
		getWritableDatabase().delete("SpeakerRole", "id = ?", new String[] { String.valueOf(id) });
	}

	public void deleteHotel(int id) {
		getWritableDatabase().delete("Hotel", "id = ?", new String[] { String.valueOf(id) });
	}

	public void deleteParticipant(int id) {
		getWritableDatabase().delete("Participant", "id = ?", new String[] { String.valueOf(id) });
	}

	public void deletePartner(int id) {
		getWritableDatabase().delete("Partner", "id = ?", new String[] { String.valueOf(id) });
	}

	public void deletePartnerType(int id) {
		getWritableDatabase().delete("PartnerType", "id = ?", new String[] { String.valueOf(id) });
	}

	public void deleteStream(int id) {
		getWritableDatabase().delete("Stream", "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Deletes the survey row and every Question row that points at it. Both getWritableDatabase
	 * calls return the same open database.
	 */
	public void deleteSurvey(int id) {
		getWritableDatabase().delete("Survey", "id = ?", new String[] { String.valueOf(id) });
		getWritableDatabase().delete("Question", "surveyId = ?", new String[] { String.valueOf(id) });
	}

	public void deleteWeather(int id) {
		getWritableDatabase().delete("Weather", "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * SpeakerToCategory has no key, so each call adds a row even when the same pair is already
	 * present.
	 */
	public void saveSpeakerToCategory(int idSpeaker, int idCategory) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("idSpeaker", idSpeaker);
		cv.put("idCategorySpeaker", idCategory);
		db.replace("SpeakerToCategory", null, cv);
	}

	/**
	 * The composite primary key on the pair makes a repeated call overwrite the existing row
	 * instead of adding one.
	 */
	public void saveAgendaItemSpeaker(int id, int idSpeaker) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id_agendaItem", id);
		cv.put("id_speaker", idSpeaker);
		db.replace("AgendaItemsSpeakers", null, cv);
	}

	public void saveSpeakerCategory(SpeakerCategory category) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", category.id);
		cv.put("name", category.name);
		cv.put("position", category.position);
		// The model's color field is stored in the bgColor column.
		cv.put("bgColor", category.color);
		cv.put("textColor", category.textColor);
		db.replace("SpeakerCategory", null, cv);
	}

	public void saveSpeakerRole(SpeakerRole role) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", role.id);
		cv.put("name", role.name);
		db.replace("SpeakerRole", null, cv);
	}

	/** Sets each item's speakers, read with getSpeakersForAgendaItem. */
	public void attachSpeakers(ArrayList<AgendaItem> items) {
		for (AgendaItem item : items) {
			item.speakers = getSpeakersForAgendaItem(item.id);
		}
	}

	/**
	 * Joins the link table to Speaker, so a linked id with no Speaker row drops out. Speakers are
	 * ordered by their position. An item without links gets an empty list.
	 */
	public ArrayList<Speaker> getSpeakersForAgendaItem(int id) {
		Cursor c = getReadableDatabase().rawQuery("SELECT id, position, descriptionText, name, photo, title, socialFacebook, socialGoogle, socialTwitter, socialLinkedIn, socialEmail, socialYouTube, socialInstagram, socialLink, phoneNumber, userId FROM Speaker AS S JOIN AgendaItemsSpeakers AS AIS ON AIS.id_speaker = S.id WHERE AIS.id_agendaItem = ? ORDER BY S.position", new String[]{String.valueOf(id)});
		c.moveToFirst();
		ArrayList<Speaker> speakers = new ArrayList<Speaker>();
		while (!c.isAfterLast()) {
			Speaker speaker = new Speaker();
			speaker.id = c.getInt(0);
			speaker.position = c.getInt(1);
			speaker.descriptionText = c.getString(2);
			speaker.name = c.getString(3);
			speaker.photo = c.getString(4);
			speaker.title = c.getString(5);
			speaker.socialFacebook = c.getString(6);
			speaker.socialGoogle = c.getString(7);
			speaker.socialTwitter = c.getString(8);
			speaker.socialLinkedIn = c.getString(9);
			speaker.socialEmail = c.getString(10);
			speaker.socialYouTube = c.getString(11);
			speaker.socialInstagram = c.getString(12);
			speaker.socialLink = c.getString(13);
			speaker.phoneNumber = c.getString(14);
			speaker.userId = c.getInt(15);
			speakers.add(speaker);
			c.moveToNext();
		}
		c.close();
		return speakers;
	}

	/**
	 * With an empty search, speakers are filtered only by category; otherwise name, description
	 * and title must also match. In both branches only speakers with inList = 1 are returned.
	 * sortType 2 sorts by last name, 3 keeps the default sort by name, and any other value sorts
	 * by position. For example, sortType 1 gives ORDER BY position.
	 */
	public ArrayList<Speaker> loadSpeakers(int sortType, String search, ArrayList<Integer> categoryIds, String operator) {
		ArrayList<Integer> ids = categoryIds;
		boolean empty = TextUtils.isEmpty(search);
		String order = "name COLLATE LOCALIZED";
		if (empty) {
			// A null category list counts as empty, so the plain query without the join is used.
			if (categoryIds == null) {
				ids = new ArrayList<>();
			}
			SQLiteDatabase db = getReadableDatabase();
			if (sortType != 2) {
				if (sortType != 3) {
					order = "position";
				}
			} else {
				order = "lastName COLLATE LOCALIZED";
			}
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < ids.size(); i++) {
				int categoryId = ids.get(i).intValue();
				// With "==" each id adds an OR term, so a row passes when its category is any
				// listed one. Any other operator takes the exclusion form below.
				if (TextUtils.equals(operator, "==")) {
					builder.append("stc.idCategorySpeaker = ");
					builder.append(categoryId);
					builder.append(" OR  ");
				} else {
					// Terms are joined with AND, and SQL evaluates AND before OR. Each term is
					// parenthesised, so for ids [3,7] the clause reads as: (IS NULL OR != 3) AND
					// (IS NULL OR != 7).
					builder.append("(stc.idCategorySpeaker IS NULL OR ");
					builder.append("stc.idCategorySpeaker != ");
					builder.append(categoryId).append(")");
					builder.append(" AND ");
				}
			}
			Cursor c;
			// With no category ids, SpeakerToCategory is not joined at all and every speaker in
			// the list is returned.
			if (ids.size() == 0) {
				c = db.rawQuery("SELECT id, position, descriptionText, name, photo, title, socialFacebook, socialGoogle, socialTwitter, socialLinkedIn, socialEmail, socialYouTube, socialInstagram, socialLink, phoneNumber, userId FROM Speaker WHERE inList = 1 ORDER BY " + order, new String[0]);
			} else {
				// Cutting four characters removes the trailing connector. For ids [3,7] with "==",
				// the builder ends "= 7 OR  "; without the last four it ends "= 7 ", which is
				// valid SQL. The " AND " tail loses its last four the same way.
				c = db.rawQuery("SELECT id, position, descriptionText, name, photo, title, socialFacebook, socialGoogle, socialTwitter, socialLinkedIn, socialEmail, socialYouTube, socialInstagram, socialLink, phoneNumber, userId FROM Speaker AS s LEFT JOIN SpeakerToCategory AS stc ON s.id = stc.idSpeaker  WHERE inList = 1 AND ("
						+ builder.substring(0, builder.length() - 4) + ") ORDER BY " + order, null);
			}
			c.moveToFirst();
			ArrayList<Speaker> speakers = new ArrayList<Speaker>();
			while (!c.isAfterLast()) {
				Speaker speaker = new Speaker();
				speaker.id = c.getInt(0);
				speaker.position = c.getInt(1);
				speaker.descriptionText = c.getString(2);
				speaker.name = c.getString(3);
				speaker.photo = c.getString(4);
				speaker.title = c.getString(5);
				speaker.socialFacebook = c.getString(6);
				speaker.socialGoogle = c.getString(7);
				speaker.socialTwitter = c.getString(8);
				speaker.socialLinkedIn = c.getString(9);
				speaker.socialEmail = c.getString(10);
				speaker.socialYouTube = c.getString(11);
				speaker.socialInstagram = c.getString(12);
				speaker.socialLink = c.getString(13);
				speaker.phoneNumber = c.getString(14);
				speaker.userId = c.getInt(15);
				speakers.add(speaker);
				c.moveToNext();
			}
			c.close();
			return speakers;
		}
		// Search branch: categoryIds is read here without a null check, so callers must pass a
		// list, which may be empty.
		SQLiteDatabase db = getReadableDatabase();
		if (sortType != 2) {
			if (sortType != 3) {
				order = "position";
			}
		} else {
			order = "lastName COLLATE LOCALIZED";
		}
		// The text is lower-cased to match the LOWER(...) columns. The doubled % on each side
		// matches the same as a single % in LIKE.
		String pattern = ("%%" + search + "%%").toLowerCase();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < categoryIds.size(); i++) {
			int categoryId = categoryIds.get(i).intValue();
			if (TextUtils.equals(operator, "==")) {
				builder.append("stc.idCategorySpeaker = ");
				builder.append(categoryId);
				builder.append(" OR  ");
			} else {
				builder.append("(stc.idCategorySpeaker IS NULL OR ");
				builder.append("stc.idCategorySpeaker != ");
				builder.append(categoryId).append(")");
				builder.append(" AND ");
			}
		}
		Cursor c;
		// With ids, the category clause in parentheses is ANDed with the three-way text match, so
		// both must hold. Without ids, only the text match and inList apply.
		if (categoryIds.size() > 0) {
			c = db.rawQuery("SELECT id, position, descriptionText, name, photo, title, socialFacebook, socialGoogle, socialTwitter, socialLinkedIn, socialEmail, socialYouTube, socialInstagram, socialLink, phoneNumber, userId FROM Speaker AS s LEFT JOIN SpeakerToCategory AS stc ON s.id = stc.idSpeaker WHERE inList = 1 AND  ("
					+ builder.substring(0, builder.length() - 4)
					+ ")  AND (LOWER(name) LIKE ? OR LOWER(descriptionText) LIKE ? OR LOWER(title) LIKE ?) ORDER BY "
					+ order, new String[] { pattern, pattern, pattern });
		} else {
			c = db.rawQuery("SELECT id, position, descriptionText, name, photo, title, socialFacebook, socialGoogle, socialTwitter, socialLinkedIn, socialEmail, socialYouTube, socialInstagram, socialLink, phoneNumber, userId FROM Speaker WHERE inList = 1 AND (LOWER(name) LIKE ? OR LOWER(descriptionText) LIKE ? OR LOWER(title) LIKE ?) ORDER BY "
					+ order, new String[] { pattern, pattern, pattern });
		}
		c.moveToFirst();
		ArrayList<Speaker> speakers = new ArrayList<Speaker>();
		while (!c.isAfterLast()) {
			Speaker speaker = new Speaker();
			speaker.id = c.getInt(0);
			speaker.position = c.getInt(1);
			speaker.descriptionText = c.getString(2);
			speaker.name = c.getString(3);
			speaker.photo = c.getString(4);
			speaker.title = c.getString(5);
			speaker.socialFacebook = c.getString(6);
			speaker.socialGoogle = c.getString(7);
			speaker.socialTwitter = c.getString(8);
			speaker.socialLinkedIn = c.getString(9);
			speaker.socialEmail = c.getString(10);
			speaker.socialYouTube = c.getString(11);
			speaker.socialInstagram = c.getString(12);
			speaker.socialLink = c.getString(13);
			speaker.phoneNumber = c.getString(14);
			speaker.userId = c.getInt(15);
			speakers.add(speaker);
			c.moveToNext();
		}
		c.close();
		return speakers;
	}

	/**
	 * groupIds is stored as given, with no parsing.
	 */
	public void saveNotification(Notification2 notification) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", notification.id);
		cv.put("title", notification.title);
		cv.put("message", notification.message);
		cv.put("publishAt", notification.publishAt);
		cv.put("groupIds", notification.groupIds);
		db.replace("Notification", null, cv);
	}

	public void deleteNotification(long id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("Notification", "id = ?", new String[] { String.valueOf(id) });
	}

	public void saveNotificationTag(ConferenceItem notificationTag) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", notificationTag.id);
		cv.put("name", notificationTag.name);
		cv.put("description", notificationTag.description);
		cv.put("slug", notificationTag.slug);
		db.replace("NotificationTag", null, cv);
	}

	public void deleteNotificationTag(long id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("NotificationTag", "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * A new AppConfig is opened on each call. A tag counts as subscribed when the key
	 * "NotificationTag_" plus its slug has any stored value; for slug "news", the key is
	 * "NotificationTag_news". The last constructor argument is always an empty string.
	 */
	public ArrayList<ConferenceItem> loadNotificationTags() {
		AppConfig ac = new AppConfig(context, dbPrefix, false);
		Cursor c = getReadableDatabase().rawQuery("SELECT id, name, description, slug FROM NotificationTag", null);
		c.moveToFirst();
		ArrayList<ConferenceItem> notificationTags = new ArrayList<ConferenceItem>();
		while (!c.isAfterLast()) {
			ConferenceItem ci = null;
			String slug = c.getString(3);
			// a tag is subscribed when its slug is stored in the config
			ci = new ConferenceItem(c.getInt(0), c.getString(1), c.getString(2), slug, ac.getConfigString("NotificationTag_" + slug, null) != null, "");
			notificationTags.add(ci);
			c.moveToNext();
		}
		c.close();
		return notificationTags;
	}

	/**
	 * started is not written, so each replace resets it to its default of 0.
	 */
	public void saveSurvey(Survey survey) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", survey.id);
		cv.put("position", survey.position);
		cv.put("name", survey.name);
		cv.put("description", survey.description);
		cv.put("startDate", survey.startDate);
		cv.put("endDate", survey.endDate);
		cv.put("published", survey.published);
		cv.put("agendaItemId", survey.agendaItemId);
		cv.put("tag", survey.tag);
		cv.put("inList", survey.inList);
		cv.put("isQuiz", survey.isQuiz);
		cv.put("shuffleQuestions", survey.shuffleQuestions);
		cv.put("shuffleAnswers", survey.shuffleAnswers);
		db.replace("Survey", null, cv);
	}

	/**
	 * surveyId is the primary key, so marking the same survey twice leaves one row. From then on
	 * getSurveyByTag skips it.
	 */
	public void markSurveyFilled(int id) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("surveyId", id);
		cv.put("filled", 1);
		db.replace("SurveyFilled", null, cv);
	}

	/**
	 * Indices follow the Survey table's physical column order, because callers use SELECT *.
	 * published (6) and inList (9) are not read. ALTER TABLE appends columns at the end, so
	 * onCreate and onUpgrade must keep the same column order for these indices to hold.
	 */
	public final Survey surveyFromCursor(Cursor c) {
		Survey survey = new Survey();
		survey.id = c.getInt(0);
		survey.name = c.getString(1);
		survey.position = c.getInt(2);
		survey.description = c.getString(3);
		survey.startDate = c.getInt(4);
		survey.endDate = c.getInt(5);
		survey.agendaItemId = c.getInt(7);
		survey.tag = c.getString(8);
		survey.isQuiz = c.getInt(10);
		survey.started = c.getInt(11);
		survey.shuffleQuestions = c.getInt(12);
		survey.shuffleAnswers = c.getInt(13);
		return survey;
	}

	/**
	 * Deletes every survey and removes the survey version key for the current language from the
	 * config store named after the conference id. The key is "SURVEY_VERSION" followed by the
	 * language.
	 */
	public void clearSurveys(SQLiteDatabase db) {
		db.execSQL("DELETE FROM Survey");
		new Handler(Looper.getMainLooper());
		context.getApplicationContext();
		MKApp.getInstance();
		EncryptedPrefs store = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
		store.remove("SURVEY_VERSION" + MKApp.getInstance().getConfig().language);
	}

	/**
	 * Empties agenda items, their speaker links and speaker roles together. The agenda and
	 * speaker-role version keys are removed through ConferenceSync, without a language suffix.
	 */
	public void clearAgendaItems(SQLiteDatabase db) {
		db.execSQL("DELETE FROM AgendaItems");
		db.execSQL("DELETE FROM AgendaItemsSpeakers");
		db.execSQL("DELETE FROM SpeakerRole");
		ApiClient cs = new ConferenceSync(context);
		cs.removeConfig("AGENDA_ITEMS_VERSION");
		cs.removeConfig("SPEAKERS_ROLE_VERSION");
	}

	/**
	 * Same pattern as clearSurveys for articles: rows deleted and "ARTICLES_VERSION" plus the
	 * language removed.
	 */
	public void clearArticles(SQLiteDatabase db) {
		db.execSQL("DELETE FROM Article");
		new Handler(Looper.getMainLooper());
		context.getApplicationContext();
		MKApp.getInstance();
		EncryptedPrefs store = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
		store.remove("ARTICLES_VERSION" + MKApp.getInstance().getConfig().language);
	}

	/**
	 * Used by onUpgrade step 6. It removes "ARTICLES_CATEGORIES_VERSION" plus the language after
	 * emptying the table.
	 */
	public void clearArticleCategories(SQLiteDatabase db) {
		db.execSQL("DELETE FROM ArticleCategory");
		new Handler(Looper.getMainLooper());
		context.getApplicationContext();
		MKApp.getInstance();
		EncryptedPrefs store = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
		store.remove("ARTICLES_CATEGORIES_VERSION" + MKApp.getInstance().getConfig().language);
	}

	/**
	 * Empties Contact and removes "CONTACT_VERSION" plus the current language.
	 */
	public void clearContacts(SQLiteDatabase db) {
		db.execSQL("DELETE FROM Contact");
		new Handler(Looper.getMainLooper());
		context.getApplicationContext();
		MKApp.getInstance();
		EncryptedPrefs store = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
		store.remove("CONTACT_VERSION" + MKApp.getInstance().getConfig().language);
	}

	/**
	 * Empties Hotel and removes "HOTELS_VERSION" plus the current language.
	 */
	public void clearHotels(SQLiteDatabase db) {
		db.execSQL("DELETE FROM Hotel");
		new Handler(Looper.getMainLooper());
		context.getApplicationContext();
		MKApp.getInstance();
		EncryptedPrefs store = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
		store.remove("HOTELS_VERSION" + MKApp.getInstance().getConfig().language);
	}

	/**
	 * Empties Material and removes "MATERIALS_VERSION" plus the current language.
	 */
	public void clearMaterials(SQLiteDatabase db) {
		db.execSQL("DELETE FROM Material");
		new Handler(Looper.getMainLooper());
		context.getApplicationContext();
		MKApp.getInstance();
		EncryptedPrefs store = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
		store.remove("MATERIALS_VERSION" + MKApp.getInstance().getConfig().language);
	}

	/**
	 * Empties Notification and removes "NOTIFICATIONS_VERSION" plus the current language;
	 * NotificationTag rows are left alone.
	 */
	public void clearNotifications(SQLiteDatabase db) {
		db.execSQL("DELETE FROM Notification");
		new Handler(Looper.getMainLooper());
		context.getApplicationContext();
		MKApp.getInstance();
		EncryptedPrefs store = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
		store.remove("NOTIFICATIONS_VERSION" + MKApp.getInstance().getConfig().language);
	}

	/**
	 * Used by onUpgrade step 4. It removes "PARTNERS_VERSION" plus the language.
	 */
	public void clearPartners(SQLiteDatabase db) {
		db.execSQL("DELETE FROM Partner");
		new Handler(Looper.getMainLooper());
		context.getApplicationContext();
		MKApp.getInstance();
		EncryptedPrefs store = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
		store.remove("PARTNERS_VERSION" + MKApp.getInstance().getConfig().language);
	}

	/**
	 * Used by onUpgrade steps 7 and 8. It removes "STREAM_VERSION" plus the language.
	 */
	public void clearStreams(SQLiteDatabase db) {
		db.execSQL("DELETE FROM Stream");
		new Handler(Looper.getMainLooper());
		context.getApplicationContext();
		MKApp.getInstance();
		EncryptedPrefs store = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
		store.remove("STREAM_VERSION" + MKApp.getInstance().getConfig().language);
	}

	/**
	 * Only published surveys with no SurveyFilled row qualify; filled IS NULL is true exactly when
	 * the LEFT JOIN finds no row. tag is used as a LIKE pattern, so % or _ in it act as wildcards.
	 * When several surveys match, the last one read is returned; with none, null.
	 */
	public Survey getSurveyByTag(String tag) {
		ConferenceDatabase database = MKApp.getInstance().getDatabase();
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM Survey as s LEFT JOIN SurveyFilled as sf ON s.id = sf.surveyId WHERE filled IS NULL AND tag LIKE ? AND published = 1", new String[]{tag});
		c.moveToFirst();
		Survey survey = null;
		while (!c.isAfterLast()) {
			survey = surveyFromCursor(c);
			// An agendaItemId of 0 means no linked item. For any other id, getAgendaItem always
			// returns an object, so reading title is safe even when the item is gone.
			int agendaItemId = survey.agendaItemId;
			if (agendaItemId != 0) {
				survey.agendaItemTitle = database.getAgendaItem(agendaItemId).title;
			}
			survey.questions = loadQuestions(survey.id);
			c.moveToNext();
		}
		c.close();
		return survey;
	}

	/**
	 * Returns null when the id is missing or the survey is not published. Unlike getSurveyByTag,
	 * it ignores whether the survey was already filled.
	 */
	public Survey getSurvey(int id) {
		ConferenceDatabase database = MKApp.getInstance().getDatabase();
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM Survey WHERE id = ? AND published = 1", new String[]{String.valueOf(id)});
		c.moveToFirst();
		Survey survey = null;
		while (!c.isAfterLast()) {
			survey = surveyFromCursor(c);
			int agendaItemId = survey.agendaItemId;
			if (agendaItemId != 0) {
				survey.agendaItemTitle = database.getAgendaItem(agendaItemId).title;
			}
			survey.questions = loadQuestions(survey.id);
			c.moveToNext();
		}
		c.close();
		return survey;
	}

	/**
	 * Loads the survey's questions in position order and, for each one, runs a second query for
	 * its answers, also in position order. A survey with n questions therefore costs n + 1
	 * queries.
	 */
	public final ArrayList<Question> loadQuestions(int id) {
		Cursor c = getReadableDatabase().rawQuery("SELECT id, surveyId, question, questionType, scaleFrom, scaleTo, scaleStep, isRequired, minAnswers, maxAnswers FROM Question WHERE surveyId = ? ORDER BY position", new String[] { String.valueOf(id) });
		c.moveToFirst();
		ArrayList<Question> questions = new ArrayList<Question>();
		while (!c.isAfterLast()) {
			Question question = new Question();
			question.id = c.getInt(0);
			question.surveyId = c.getInt(1);
			question.question = c.getString(2);
			question.questionType = c.getInt(3);
			question.scaleFrom = c.getInt(4);
			question.scaleTo = c.getInt(5);
			question.scaleStep = c.getInt(6);
			question.isRequired = c.getInt(7) == 1;
			question.minAnswers = c.getInt(8);
			question.maxAnswers = c.getInt(9);
			questions.add(question);
			int questionId = question.id;
			Cursor ca = getReadableDatabase().rawQuery("SELECT id, questionId, answer FROM Answer WHERE questionId = ? ORDER BY position", new String[] { String.valueOf(questionId) });
			ca.moveToFirst();
			ArrayList<Answer> answers = new ArrayList<Answer>();
			while (!ca.isAfterLast()) {
				Answer answer = new Answer();
				answer.id = ca.getInt(0);
				answer.questionId = ca.getInt(1);
				answer.answer = ca.getString(2);
				answers.add(answer);
				ca.moveToNext();
			}
			ca.close();
			question.answers = answers;
			c.moveToNext();
		}
		c.close();
		return questions;
	}

	public void deleteArticleCategory(int i) {
		getWritableDatabase().delete("ArticleCategory", "id = ?", new String[] { new StringBuilder().append(i).toString() });
	}

	public void deleteArticle(int i) {
		getWritableDatabase().delete("Article", "id = ?", new String[] { new StringBuilder().append(i).toString() });
	}

	/**
	 * publishedAt is seconds; loadArticles compares it with the current time divided by 1000.
	 */
	public void saveArticle(Article article) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", article.id);
		cv.put("title", article.title);
		cv.put("short_description", article.shortDescription);
		cv.put("description", article.description);
		cv.put("category_id", article.categoryId);
		cv.put("photo", article.photo);
		cv.put("video", article.video);
		cv.put("videoAlt", article.videoAlt);
		cv.put("publishedAt", article.publishedAt);
		db.replace("Article", null, cv);
	}

	public void saveArticleCategory(ArticleCategory category) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", category.id);
		cv.put("name", category.name);
		cv.put("position", category.position);
		cv.put("showPublishedDate", category.showPublishedDate);
		cv.put("voteStartsAt", category.voteStartsAt);
		cv.put("voteEndsAt", category.voteEndsAt);
		cv.put("voteable", category.voteable);
		cv.put("voteMax", category.voteMax);
		cv.put("groupIds", category.groupIds);
		cv.put("descriptionCategory", category.descriptionCategory);
		db.replace("ArticleCategory", null, cv);
	}

	/**
	 * Only articles whose publishedAt is not later than now are returned, so future articles stay
	 * hidden until their time. The sort direction is concatenated into the SQL, so only ASC or
	 * DESC, in any case, are accepted; anything else falls back to DESC. For example, "asc"
	 * becomes ASC, and "up" or null gives DESC.
	 */
	public ArrayList<Article> loadArticles(String sortOrder, String search) {
		boolean empty = TextUtils.isEmpty(sortOrder);
		String direction = "DESC";
		if (!empty) {
			String upper = sortOrder.toUpperCase();
			if (TextUtils.equals(upper, "ASC") || TextUtils.equals(upper, "DESC")) {
				direction = upper;
			}
		}
		// Lower-cased to match the LOWER(...) columns. A title, short description or body
		// containing the text is enough.
		String pattern = ("%%" + search + "%%").toLowerCase();
		Cursor c = getReadableDatabase().rawQuery("SELECT id, title, short_description, description, category_id, photo, publishedAt, video, videoAlt FROM Article WHERE publishedAt <= ? AND (LOWER(title) LIKE ? OR LOWER(short_description) LIKE ? OR LOWER(description) LIKE ?)  ORDER BY publishedAt "
				+ direction, new String[] { "" + new Date().getTime() / 1000L, pattern, pattern, pattern });
		c.moveToFirst();
		ArrayList<Article> articles = new ArrayList<Article>();
		while (!c.isAfterLast()) {
			Article article = new Article();
			article.id = c.getInt(0);
			article.title = c.getString(1);
			article.shortDescription = c.getString(2);
			article.description = c.getString(3);
			article.categoryId = c.getInt(4);
			article.photo = c.getString(5);
			article.publishedAt = c.getInt(6);
			article.video = c.getString(7);
			article.videoAlt = c.getString(8);
			articles.add(article);
			c.moveToNext();
		}
		c.close();
		return articles;
	}

	public void saveContact(Contact contact) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("id", contact.id);
		cv.put("position", contact.position);
		// The model's description field is stored in the descriptionText column.
		cv.put("descriptionText", contact.description);
		cv.put("email", contact.email);
		cv.put("name", contact.name);
		cv.put("phone", contact.phone);
		cv.put("photo", contact.photo);
		cv.put("additionalDescription", contact.additionalDescription);
		cv.put("type", contact.type);
		cv.put("groupIds", contact.groupIds);
		db.replace("Contact", null, cv);
	}

	/**
	 * With no address, the address columns are left out of the values, so after the replace they
	 * are NULL. addressName holds the address name, because the hotel's own name uses the name
	 * column.
	 */
	public void saveHotel(Hotel hotel) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", hotel.id);
		cv.put("name", hotel.name);
		cv.put("description", hotel.description);
		cv.put("position", hotel.position);
		cv.put("specialOffer", hotel.specialOffer);
		cv.put("photo", hotel.photo);
		cv.put("groupIds", hotel.groupIds);
		Address address = hotel.address;
		if (address != null) {
			cv.put("buildingNumber", address.buildingNumber);
			cv.put("latitude", hotel.address.latitude);
			cv.put("longitude", hotel.address.longitude);
			cv.put("city", hotel.address.city);
			cv.put("country", hotel.address.country);
			cv.put("email", hotel.address.email);
			cv.put("link", hotel.address.link);
			cv.put("localNumber", hotel.address.localNumber);
			cv.put("addressName", hotel.address.name);
			cv.put("phone", hotel.address.phone);
			cv.put("postalCode", hotel.address.postalCode);
			cv.put("street", hotel.address.street);
		}
		db.replace("Hotel", null, cv);
	}

	/**
	 * Expects the loadHotels column order. An Address object is always created, even when every
	 * address column is NULL.
	 */
	public final Hotel hotelFromCursor(Cursor c) {
		Hotel hotel = new Hotel();
		hotel.id = c.getInt(0);
		hotel.name = c.getString(1);
		hotel.description = c.getString(2);
		hotel.position = c.getInt(3);
		Address address = new Address();
		address.buildingNumber = c.getString(4);
		address.latitude = c.getDouble(5);
		address.longitude = c.getDouble(6);
		address.city = c.getString(7);
		address.country = c.getString(8);
		address.email = c.getString(9);
		address.link = c.getString(10);
		address.localNumber = c.getString(11);
		address.name = c.getString(12);
		address.phone = c.getString(13);
		address.postalCode = c.getString(14);
		address.street = c.getString(15);
		hotel.address = address;
		hotel.specialOffer = c.getString(16);
		hotel.photo = c.getString(17);
		hotel.groupIds = c.getString(18);
		return hotel;
	}

	public ArrayList<Hotel> loadHotels() {
		Cursor c = getReadableDatabase().rawQuery("SELECT id, name, description, position, buildingNumber, latitude, longitude, city, country, email, link, localNumber, addressName, phone, postalCode, street, specialOffer, photo, groupIds FROM Hotel ORDER BY position", null);
		c.moveToFirst();
		ArrayList<Hotel> hotels = new ArrayList<Hotel>();
		while (!c.isAfterLast()) {
			hotels.add(hotelFromCursor(c));
			c.moveToNext();
		}
		c.close();
		return hotels;
	}

	/**
	 * Writes all eight Material columns; agendaItemId ties a material to an agenda item.
	 */
	public void saveMaterial(Material material) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", material.id);
		cv.put("name", material.name);
		cv.put("url", material.url);
		cv.put("showInGeneral", material.showInGeneral);
		cv.put("onlyLogged", material.onlyLogged);
		cv.put("size", material.size);
		cv.put("agendaItemId", material.agendaItemId);
		cv.put("position", material.position);
		db.replace("Material", null, cv);
	}

	public void deleteMaterial(int id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("Material", "id = ?", new String[] { new StringBuilder().append(id).toString() });
	}

	public void deleteContact(int id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("Contact", "id = ?", new String[] { new StringBuilder().append(id).toString() });
	}

	/**
	 * idAgendaItem is UNIQUE, so adding the same item again replaces its row, with a new
	 * AUTOINCREMENT id, instead of duplicating it.
	 */
	public void addAgendaFavorite(int agendaItemId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("idAgendaItem", agendaItemId);
		db.replace("AgendaFavorites", null, cv);
	}

	/**
	 * Reads the JSON id list stored under "myAgendaItems" in the app config and sets inMyAgenda on
	 * matching items. It only ever sets the flag to true and never clears it. The default empty
	 * string is not valid JSON, so the JSONArray constructor throws, the catch swallows it, and
	 * nothing is marked.
	 */
	public final void markFavoriteAgendaItems(ArrayList<AgendaItem> items) {
		try {
			String myAgendaItemsString = MKApp.getInstance().getAppConfig().configStore.getString("myAgendaItems", "");
			JSONArray myAgendaItems = new JSONArray(myAgendaItemsString);
			if (myAgendaItems.length() > 0) {
				for (int i = 0, l = myAgendaItems.length();i<l;i++) {
					int agendaItemId = myAgendaItems.optInt(i);
					for (int j = 0, l2 = items.size();j<l2;j++) {
						AgendaItem item = items.get(j);
						if (item.id == agendaItemId) {
							item.inMyAgenda = true;
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Deletes by agenda item id, not by the favorite row's own id.
	 */
	public void deleteAgendaFavorite(int agendaItemId) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("AgendaFavorites", "idAgendaItem = ?", new String[] { new StringBuilder().append(agendaItemId).toString() });
	}

	public void saveMapPlan(MapPlan plan) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", plan.id);
		cv.put("title", plan.title);
		cv.put("photo", plan.photo);
		cv.put("position", plan.position);
		db.replace("MapPlan", null, cv);
	}

	public void deleteMapPlan(int id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("MapPlan", "id = ?", new String[] { new StringBuilder().append(id).toString() });
	}

	/**
	 * Writes all twenty-three Participant columns, so the replace keeps nothing from the old row.
	 */
	public void saveParticipant(Participant participant) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", participant.id);
		cv.put("nick", participant.nick);
		cv.put("firstName", participant.firstName);
		cv.put("lastName", participant.lastName);
		cv.put("title", participant.title);
		cv.put("company", participant.company);
		cv.put("bio", participant.bio);
		cv.put("photo", participant.photo);
		cv.put("socialFacebook", participant.socialFacebook);
		cv.put("socialGoogle", participant.socialGoogle);
		cv.put("socialTwitter", participant.socialTwitter);
		cv.put("socialLinkedIn", participant.socialLinkedIn);
		cv.put("socialEmail", participant.socialEmail);
		cv.put("socialYoutube", participant.socialYoutube);
		cv.put("socialInstagram", participant.socialInstagram);
		cv.put("socialLink", participant.socialLink);
		cv.put("socialXing", participant.socialXing);
		cv.put("socialEndomondo", participant.socialEndomondo);
		cv.put("vatId", participant.vatId);
		cv.put("points", participant.points);
		cv.put("phoneNumber", participant.phoneNumber);
		cv.put("tags", participant.tags);
		cv.put("checkedIn", participant.checkedIn);
		db.replace("Participant", null, cv);
	}

	/**
	 * Expects the 23-column participant layout used by every participant query in this class. The
	 * extra name1 and name2 columns some searches add at 23 and 24 are ignored.
	 */
	public final Participant participantFromCursor(Cursor c) {
		Participant participant = new Participant();
		participant.id = c.getInt(0);
		participant.nick = c.getString(1);
		participant.firstName = c.getString(2);
		participant.lastName = c.getString(3);
		participant.title = c.getString(4);
		participant.bio = c.getString(5);
		participant.photo = c.getString(6);
		participant.socialFacebook = c.getString(7);
		participant.socialGoogle = c.getString(8);
		participant.socialTwitter = c.getString(9);
		participant.socialLinkedIn = c.getString(10);
		participant.socialEmail = c.getString(11);
		participant.socialYoutube = c.getString(12);
		participant.socialInstagram = c.getString(13);
		participant.points = c.getInt(14);
		participant.phoneNumber = c.getString(15);
		participant.tags = c.getString(16);
		participant.socialLink = c.getString(17);
		participant.company = c.getString(18);
		participant.checkedIn = c.getInt(19);
		participant.socialXing = c.getString(20);
		participant.socialEndomondo = c.getString(21);
		participant.vatId = c.getString(22);
		return participant;
	}

	/**
	 * Same as loadParticipants. It does not touch the participantsById cache.
	 */
	public SparseArray<Participant> loadParticipantsById() {
		return loadParticipants();
	}

	/**
	 * Keys each participant by id in a SparseArray; if ids repeat, the later row replaces the
	 * earlier one.
	 */
	public SparseArray<Participant> loadParticipants() {
		Cursor c = getReadableDatabase().rawQuery("SELECT id, nick, firstName, lastName, title, bio, photo, socialFacebook, socialGoogle, socialTwitter, socialLinkedIn, socialEmail, socialYoutube, socialInstagram, points, phoneNumber, tags, socialLink, company, checkedIn, socialXing, socialEndomondo, vatId FROM Participant ", null);
		c.moveToFirst();
		SparseArray<Participant> participants = new SparseArray<>();
		while (!c.isAfterLast()) {
			Participant participant = participantFromCursor(c);
			participants.put(participant.id, participant);
			c.moveToNext();
		}
		c.close();
		return participants;
	}

	/**
	 * Returns participants whose id is not in excludedIds and whose nick, names, bio, title, tags
	 * or company contain the search text. For ids [5,9], the builder holds "id != 5 AND id != 9
	 * AND ", which becomes "id != 5 AND id != 9 " once the last four characters are cut.
	 */
	public ArrayList<Participant> searchParticipantsExcluding(String search, JSONArray excludedIds, int sortType) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < excludedIds.length(); i++) {
			int id = excludedIds.optInt(i);
			builder.append("id != ");
			builder.append(id);
			builder.append(" AND ");
		}
		String order;
		// sortType 1 puts the highest points first. Every other value sorts by last name, first
		// name, then nick.
		if (sortType == 1) {
			order = "points DESC, lastName COLLATE LOCALIZED, firstName COLLATE LOCALIZED, nick COLLATE LOCALIZED";
		} else {
			order = "lastName COLLATE LOCALIZED, firstName COLLATE LOCALIZED, nick COLLATE LOCALIZED";
		}
		SQLiteDatabase db = getReadableDatabase();
		String pattern = ("%%" + search + "%%").toLowerCase();
		Cursor c;
		if (builder.length() > 0) {
			// name1 and name2 let a search such as "anna nowak" match across first and last name
			// in either order. SQLite accepts these result aliases in WHERE. If either name is
			// NULL, the concatenation is NULL and that alias matches nothing.
			c = db.rawQuery("SELECT id, nick, firstName, lastName, title, bio, photo, socialFacebook, socialGoogle, socialTwitter, socialLinkedIn, socialEmail, socialYoutube, socialInstagram, points, phoneNumber, tags, socialLink, company, checkedIn, socialXing, socialEndomondo, vatId, (firstName || ' ' || lastName) AS name1, (lastName || ' ' || firstName) AS name2  FROM Participant WHERE "
					+ builder.substring(0, builder.length() - 4)
					+ " AND (LOWER(nick) LIKE ? OR LOWER(firstName) LIKE ? OR LOWER(lastName) LIKE ? OR LOWER(name1) LIKE ? OR LOWER(name2) LIKE ? OR LOWER(bio) LIKE ? OR LOWER(title) LIKE ? OR LOWER(tags) LIKE ? OR LOWER(company) LIKE ?)  ORDER BY "
					+ order, new String[] { pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern });
		} else {
			c = db.rawQuery("SELECT id, nick, firstName, lastName, title, bio, photo, socialFacebook, socialGoogle, socialTwitter, socialLinkedIn, socialEmail, socialYoutube, socialInstagram, points, phoneNumber, tags, socialLink, company, checkedIn, socialXing, socialEndomondo, vatId, (firstName || ' ' || lastName) AS name1, (lastName || ' ' || firstName) AS name2  FROM Participant WHERE LOWER(nick) LIKE ? OR LOWER(firstName) LIKE ? OR LOWER(lastName) LIKE ? OR LOWER(name1) LIKE ? OR LOWER(name2) LIKE ? OR LOWER(bio) LIKE ? OR LOWER(title) LIKE ? OR LOWER(tags) LIKE ? OR LOWER(company) LIKE ? ORDER BY "
					+ order, new String[] { pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern });
		}
		c.moveToFirst();
		ArrayList<Participant> participants = new ArrayList<Participant>();
		while (!c.isAfterLast()) {
			participants.add(participantFromCursor(c));
			c.moveToNext();
		}
		c.close();
		return participants;
	}

	/**
	 * Same exclusion clause and sort as the search variant, without the text match. An empty array
	 * returns all participants.
	 */
	public ArrayList<Participant> loadParticipantsExcluding(JSONArray excludedIds, int sortType) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < excludedIds.length(); i++) {
			int id = excludedIds.optInt(i);
			builder.append("id != ");
			builder.append(id);
			builder.append(" AND ");
		}
		String order;
		if (sortType == 1) {
			order = "points DESC, lastName COLLATE LOCALIZED, firstName COLLATE LOCALIZED, nick COLLATE LOCALIZED";
		} else {
			order = "lastName COLLATE LOCALIZED, firstName COLLATE LOCALIZED, nick COLLATE LOCALIZED";
		}
		SQLiteDatabase db = getReadableDatabase();
		Cursor c;
		if (builder.length() > 0) {
			c = db.rawQuery("SELECT id, nick, firstName, lastName, title, bio, photo, socialFacebook, socialGoogle, socialTwitter, socialLinkedIn, socialEmail, socialYoutube, socialInstagram, points, phoneNumber, tags, socialLink, company, checkedIn, socialXing, socialEndomondo, vatId FROM Participant WHERE "
					+ builder.substring(0, builder.length() - 4) + " ORDER BY " + order, null);
		} else {
			c = db.rawQuery("SELECT id, nick, firstName, lastName, title, bio, photo, socialFacebook, socialGoogle, socialTwitter, socialLinkedIn, socialEmail, socialYoutube, socialInstagram, points, phoneNumber, tags, socialLink, company, checkedIn, socialXing, socialEndomondo, vatId FROM Participant ORDER BY "
					+ order, null);
		}
		c.moveToFirst();
		ArrayList<Participant> participants = new ArrayList<Participant>();
		while (!c.isAfterLast()) {
			participants.add(participantFromCursor(c));
			c.moveToNext();
		}
		c.close();
		return participants;
	}

	/**
	 * For ids [5,9] the builder holds "id = 5 OR id = 9 OR "; cutting three characters leaves "id
	 * = 5 OR id = 9 ". The parentheses below are needed because AND binds tighter than OR; without
	 * them, the text match would apply only to the last id.
	 */
	public ArrayList<Participant> searchParticipantsByIds(String search, JSONArray ids, int sortType) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < ids.length(); i++) {
			int id = ids.optInt(i);
			builder.append("id = ");
			builder.append(id);
			builder.append(" OR ");
		}
		String order;
		if (sortType == 1) {
			order = "points DESC, lastName COLLATE LOCALIZED, firstName COLLATE LOCALIZED, nick COLLATE LOCALIZED";
		} else {
			order = "lastName COLLATE LOCALIZED, firstName COLLATE LOCALIZED, nick COLLATE LOCALIZED";
		}
		SQLiteDatabase db = getReadableDatabase();
		String pattern = ("%%" + search + "%%").toLowerCase();
		Cursor c;
		if (builder.length() > 0) {
			c = db.rawQuery("SELECT id, nick, firstName, lastName, title, bio, photo, socialFacebook, socialGoogle, socialTwitter, socialLinkedIn, socialEmail, socialYoutube, socialInstagram, points, phoneNumber, tags, socialLink, company, checkedIn, socialXing, socialEndomondo, vatId, (firstName || ' ' || lastName) AS name1, (lastName || ' ' || firstName) AS name2 FROM Participant WHERE ("
					+ builder.substring(0, builder.length() - 3)
					+ ") AND (LOWER(nick) LIKE ? OR LOWER(firstName) LIKE ? OR LOWER(lastName) LIKE ? OR LOWER(name1) LIKE ? OR LOWER(name2) LIKE ? OR LOWER(bio) LIKE ? OR LOWER(title) LIKE ? OR LOWER(tags) LIKE ? OR LOWER(company) LIKE ?)  ORDER BY "
					+ order, new String[] { pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern });
		} else {
			c = db.rawQuery("SELECT id, nick, firstName, lastName, title, bio, photo, socialFacebook, socialGoogle, socialTwitter, socialLinkedIn, socialEmail, socialYoutube, socialInstagram, points, phoneNumber, tags, socialLink, company, checkedIn, socialXing, socialEndomondo, vatId, (firstName || ' ' || lastName) AS name1, (lastName || ' ' || firstName) AS name2 FROM Participant WHERE LOWER(nick) LIKE ? OR LOWER(firstName) LIKE ? OR LOWER(lastName) LIKE ? OR LOWER(name1) LIKE ? OR LOWER(name2) LIKE ? OR LOWER(bio) LIKE ? OR LOWER(title) LIKE ? OR LOWER(tags) LIKE ? OR LOWER(company) LIKE ?  ORDER BY "
					+ order, new String[] { pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern });
		}
		c.moveToFirst();
		ArrayList<Participant> participants = new ArrayList<Participant>();
		while (!c.isAfterLast()) {
			participants.add(participantFromCursor(c));
			c.moveToNext();
		}
		c.close();
		return participants;
	}

	/**
	 * A null or empty id array returns every participant, sorted the same way. Here no parentheses
	 * are needed, because the OR chain is the whole WHERE clause.
	 */
	public ArrayList<Participant> loadParticipantsByIds(JSONArray ids, int sortType) {
		StringBuilder builder = new StringBuilder();
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++) {
				int id = ids.optInt(i);
				builder.append("id = ");
				builder.append(id);
				builder.append(" OR ");
			}
		}
		String order;
		if (sortType == 1) {
			order = "points DESC, lastName COLLATE LOCALIZED, firstName COLLATE LOCALIZED, nick COLLATE LOCALIZED";
		} else {
			order = "lastName COLLATE LOCALIZED, firstName COLLATE LOCALIZED, nick COLLATE LOCALIZED";
		}
		SQLiteDatabase db = getReadableDatabase();
		Cursor c;
		if (builder.length() > 0) {
			c = db.rawQuery("SELECT id, nick, firstName, lastName, title, bio, photo, socialFacebook, socialGoogle, socialTwitter, socialLinkedIn, socialEmail, socialYoutube, socialInstagram, points, phoneNumber, tags, socialLink, company, checkedIn, socialXing, socialEndomondo, vatId FROM Participant WHERE "
					+ builder.substring(0, builder.length() - 3) + " ORDER BY " + order, null);
		} else {
			c = db.rawQuery("SELECT id, nick, firstName, lastName, title, bio, photo, socialFacebook, socialGoogle, socialTwitter, socialLinkedIn, socialEmail, socialYoutube, socialInstagram, points, phoneNumber, tags, socialLink, company, checkedIn, socialXing, socialEndomondo, vatId FROM Participant ORDER BY "
					+ order, null);
		}
		c.moveToFirst();
		ArrayList<Participant> participants = new ArrayList<Participant>();
		while (!c.isAfterLast()) {
			participants.add(participantFromCursor(c));
			c.moveToNext();
		}
		c.close();
		return participants;
	}

	/**
	 * Writes all twenty-four Partner columns, including the materials and photos text added by
	 * onUpgrade step 4.
	 */
	public void savePartner(Partner partner) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", partner.id);
		cv.put("name", partner.name);
		cv.put("description", partner.description);
		cv.put("partnerTypeId", partner.partnerTypeId);
		cv.put("photo", partner.photo);
		cv.put("position", partner.position);
		cv.put("link", partner.link);
		cv.put("socialFacebook", partner.socialFacebook);
		cv.put("socialTwitter", partner.socialTwitter);
		cv.put("socialGoogle", partner.socialGoogle);
		cv.put("socialEmail", partner.socialEmail);
		cv.put("socialPhone", partner.socialPhone);
		cv.put("socialLinkedIn", partner.socialLinkedIn);
		cv.put("socialYouTube", partner.socialYouTube);
		cv.put("socialInstagram", partner.socialInstagram);
		cv.put("voivodeship", partner.voivodeship);
		cv.put("booth", partner.booth);
		cv.put("parentPartnerId", partner.parentPartnerId);
		cv.put("exhibitorId", partner.exhibitorId);
		cv.put("user", partner.user);
		cv.put("relatedUsers", partner.relatedUsers);
		cv.put("shortDescription", partner.shortDescription);
		cv.put("materials", partner.materials);
		cv.put("photos", partner.photos);
		db.replace("Partner", null, cv);
	}

	/**
	 * grid and priority are stored here and read by addPartnerSection through the type cursor's
	 * indices 3 and 4.
	 */
	public void savePartnerType(PartnerType type) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", type.id);
		cv.put("name", type.name);
		cv.put("position", type.position);
		cv.put("grid", type.grid);
		cv.put("priority", type.priority);
		db.replace("PartnerType", null, cv);
	}

	// Adds a header for the partner type under the cursor, followed by its partners (grouped into grid rows when asGrid is set)
	public final void addPartnerSection(Cursor typeCursor, ArrayList<PartnerListItem> list, SQLiteDatabase database, boolean asGrid, String search) {
		// The header takes the type's name (index 1) and priority (index 4), and the type cursor's
		// id is 0 and grid 3. The method moves the type cursor to the next row itself, before
		// reading partners.
		PartnerListItem header = new PartnerListItem(0);
		header.title = typeCursor.getString(1);
		header.priority = typeCursor.getInt(4);
		header.isHeader = true;
		list.add(header);
		int typeId = typeCursor.getInt(0);
		int grid = typeCursor.getInt(3);
		typeCursor.moveToNext();
		String filter;
		String[] args;
		// A search that is empty or only whitespace is ignored. Otherwise the type id stays the
		// first argument and the same lower-cased pattern fills the five LIKE slots.
		if (!TextUtils.isEmpty(search) && !TextUtils.isEmpty(search.trim())) {
			String pattern = ("%%" + search + "%%").toLowerCase();
			filter = "AND (LOWER(name) LIKE ? OR LOWER(description) LIKE ? OR LOWER(voivodeship) LIKE ? OR LOWER(booth) LIKE ? OR LOWER(shortDescription) LIKE ?) ";
			args = new String[] { String.valueOf(typeId), pattern, pattern, pattern, pattern, pattern };
		} else {
			filter = "";
			args = new String[] { String.valueOf(typeId) };
		}
		Cursor c = database.rawQuery("SELECT id, name, description, partnerTypeId, photo, position, link, socialFacebook, socialTwitter, socialGoogle, socialEmail, socialLinkedIn, socialYouTube, socialInstagram, voivodeship, booth, parentPartnerId, exhibitorId, user, relatedUsers, shortDescription, socialPhone, materials, photos FROM Partner WHERE partnerTypeId = ? "
				+ filter + " ORDER BY position", args);
		c.moveToFirst();
		int count = 0;
		int index = 0;
		while (!c.isAfterLast()) {
			// In grid mode each partner goes to column index % grid, and a new row starts at
			// column 0. With grid 3 and five partners, this gives rows [p0, p1, p2] and [p3, p4,
			// empty]. grid must be positive here, since it is a divisor.
			int column = asGrid ? index % grid : 0;
			PartnerListItem row;
			// In list mode the last element of the list is the header just added, so every partner
			// lands in the header's own partnerList.
			if (!asGrid) {
				row = list.get(list.size() - 1);
			} else if (column == 0) {
				row = new PartnerListItem(grid);
			} else {
				row = list.get(list.size() - 1);
			}
			// Each row carries its header's priority, whether a grid row or the header itself.
			row.priority = header.priority;
			Partner partner = new Partner();
			partner.id = c.getInt(0);
			partner.name = c.getString(1);
			partner.description = c.getString(2);
			partner.partnerTypeId = c.getInt(3);
			partner.photo = c.getString(4);
			partner.position = c.getInt(5);
			partner.link = c.getString(6);
			partner.socialFacebook = c.getString(7);
			partner.socialTwitter = c.getString(8);
			partner.socialGoogle = c.getString(9);
			partner.socialEmail = c.getString(10);
			partner.socialLinkedIn = c.getString(11);
			partner.socialYouTube = c.getString(12);
			partner.socialInstagram = c.getString(13);
			partner.voivodeship = c.getString(14);
			partner.booth = c.getString(15);
			partner.parentPartnerId = c.getInt(16);
			partner.exhibitorId = c.getInt(17);
			partner.user = c.getInt(18);
			partner.relatedUsers = c.getString(19);
			partner.shortDescription = c.getString(20);
			partner.socialPhone = c.getString(21);
			partner.materials = c.getString(22);
			partner.photos = c.getString(23);
			count++;
			if (asGrid) {
				row.partners[column] = partner;
			} else {
				row.partnerList.add(partner);
			}
			if (column == 0 && asGrid) {
				list.add(row);
			}
			c.moveToNext();
			index++;
		}
		// A type with no matching partners loses its header, so empty sections never appear in the
		// list.
		if (count == 0) {
			list.remove(header);
		}
		c.close();
	}

	public void saveStream(Stream stream) {
		// Group ids are stored as the string form of getGroupIds, or as an empty string when there
		// are none.
		String groupIds = stream.getGroupIds() != null ? stream.getGroupIds().toString() : "";
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", stream.getId());
		cv.put("streamType", stream.getStreamType());
		cv.put("streamStart", stream.getStreamStart());
		cv.put("streamEnd", stream.getStreamEnd());
		cv.put("streamDescription", stream.getStreamDescription());
		cv.put("photo", stream.getPhoto());
		cv.put("streamPassword", stream.getStreamPassword());
		cv.put("streamCode", stream.getStreamCode());
		cv.put("streamName", stream.getStreamName());
		cv.put("chatRoomId", stream.getChatRoomId());
		cv.put("groupIds", groupIds);
		cv.put("streamStartPlayingAt", stream.getStreamStartPlayingAt());
		cv.put("version", stream.getVersion());
		db.replace("Stream", null, cv);
	}

	/**
	 * Writes all twenty Weather columns. Their order in the table is what weatherFromCursor's
	 * indices rely on.
	 */
	public void saveWeather(Weather weather) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", weather.id);
		cv.put("date", weather.date);
		cv.put("precipitationMode", weather.precipitationMode);
		cv.put("temperatureEvening", weather.temperatureEvening);
		cv.put("pressure", weather.pressure);
		cv.put("clouds", weather.clouds);
		cv.put("type", weather.type);
		cv.put("windDirectionDegrees", weather.windDirectionDegrees);
		cv.put("version", weather.version);
		cv.put("temperatureNight", weather.temperatureNight);
		cv.put("precipitation", weather.precipitation);
		cv.put("lastUpdate", weather.lastUpdate);
		cv.put("temperatureMorning", weather.temperatureMorning);
		cv.put("sunSet", weather.sunSet);
		cv.put("weather", weather.weather);
		cv.put("humidity", weather.humidity);
		cv.put("windDirection", weather.windDirection);
		cv.put("windSpeed", weather.windSpeed);
		cv.put("sunRise", weather.sunRise);
		cv.put("temperatureDay", weather.temperatureDay);
		db.replace("Weather", null, cv);
	}

	/**
	 * Indices follow the Weather table's declared column order, from id at 0 to temperatureDay at
	 * 19, so the cursor must come from SELECT * or a SELECT in that same order.
	 */
	public final Weather weatherFromCursor(Cursor c) {
		Weather weather = new Weather();
		weather.id = c.getInt(0);
		weather.date = c.getInt(1);
		weather.precipitationMode = c.getInt(2);
		weather.temperatureEvening = c.getString(3);
		weather.pressure = c.getString(4);
		weather.clouds = c.getInt(5);
		weather.type = c.getInt(6);
		weather.windDirectionDegrees = c.getString(7);
		weather.version = c.getInt(8);
		weather.temperatureNight = c.getString(9);
		weather.precipitation = c.getString(10);
		weather.lastUpdate = c.getInt(11);
		weather.temperatureMorning = c.getString(12);
		weather.sunSet = c.getInt(13);
		weather.weather = c.getInt(14);
		weather.humidity = c.getInt(15);
		weather.windDirection = c.getString(16);
		weather.windSpeed = c.getString(17);
		weather.sunRise = c.getInt(18);
		weather.temperatureDay = c.getString(19);
		return weather;
	}
}
