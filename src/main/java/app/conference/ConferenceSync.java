/*
 * Keeps a local copy of one event's data in step with a server API. Most syncX methods build a URL
 * from stored per-section version numbers and enqueue an OkHttp call. On success they hand each
 * array item to a static parseX method, which builds a model and raises a shared SyncVersions to
 * the highest version seen. Items with status "d" are deleted and the rest saved inside one
 * transaction that also passes each SyncVersions to storeVersion. Group-dependent syncs call
 * applyGroupFilter before that transaction, and results leave through deliverSuccess,
 * notifyFailure or handleErrorResponse.
 */
package app.conference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import app.network.auth.ResultCallback;
import app.network.auth.UserApi;
import app.core.chat.ChatRepository;
import app.model.Address;
import app.model.FilterItem;
import app.model.AgendaItem;
import app.model.Article;
import app.model.ArticleCategory;
import app.model.ConferenceInfo;
import app.model.Contact;
import app.model.GalleryPhoto;
import app.model.Hotel;
import app.model.MapPlan;
import app.model.Material;
import app.model.Notification2;
import app.model.ConferenceItem;
import app.model.Participant;
import app.model.Partner;
import app.model.PartnerType;
import app.model.Question;
import app.model.Room;
import app.model.Speaker;
import app.model.SpeakerCategory;
import app.model.SpeakerRole;
import app.model.Stream;
import app.model.StreamList;
import app.model.SyncVersions;
import app.model.SelectableItem;
import app.model.Weather;

import app.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.elnobex.mkonferencja.MKApp;
import pl.elnobex.mkonferencja.manager.PushMessagingService;

/**
 * Adds no fields to ApiClient. It relies on the inherited context, the request builders (get,
 * postJson, buildQueryParams), readJson, getConfigInt, storeVersion and the three callback paths.
 * All other state it touches lives in the application config, the preference files and the shared
 * ConferenceDatabase, including that class's static caches.
 */
public class ConferenceSync extends ApiClient {

    public ConferenceSync(Context context) {
        super(context);
    }

    /** Makes slug the current conference of the server config, so a request and its reply use it. */
    public void setConferenceId(String slug) {
        MKApp.getInstance().getConfig().initialize(context, null, slug);
    }

    /**
     * Turns one partner object from the partners reply into a Partner. optInt yields 0 for a
     * missing or non-numeric key, so an absent parent_partner_id, exhibitor_id or user arrives as
     * 0.
     */
    public static Partner parsePartner(ConferenceSync sync, JSONObject item, SyncVersions syncVersions) {
        Partner partner = new Partner();

        partner.id = item.optInt("id");
        partner.name = AppUtils.optString(item, "name");
        partner.description = AppUtils.optString(item, "description");
        partner.partnerTypeId = item.optInt("partner_type_id");
        partner.photo = AppUtils.optString(item, "photo");
        partner.position = item.optInt("position");
        partner.status = AppUtils.optString(item, "status");
        partner.link = AppUtils.optString(item, "link");
        partner.socialFacebook = AppUtils.optString(item, "socialFacebook");
        partner.socialTwitter = AppUtils.optString(item, "socialTwitter");
        partner.socialGoogle = AppUtils.optString(item, "socialGoogle");
        partner.socialLinkedIn = AppUtils.optString(item, "socialLinkedIn");
        partner.socialEmail = AppUtils.optString(item, "socialEmail");
        partner.socialPhone = AppUtils.optString(item, "socialPhone");
        partner.socialYouTube = AppUtils.optString(item, "socialYouTube");
        partner.socialInstagram = AppUtils.optString(item, "socialInstagram");
        partner.voivodeship = AppUtils.optString(item, "voivodeship");
        partner.booth = AppUtils.optString(item, "booth");
        partner.parentPartnerId = item.optInt("parent_partner_id");
        partner.exhibitorId = item.optInt("exhibitor_id");
        partner.user = item.optInt("user");
        partner.relatedUsers = AppUtils.optString(item, "related_users");
        partner.shortDescription = AppUtils.optString(item, "short_description");
        partner.materials = AppUtils.optString(item, "materials");
        partner.photos = AppUtils.optString(item, "photos");

        // Like every parser here, it folds this item into a running maximum: a reply whose items
        // carry versions 3, 7 and 5 leaves maxVersion at 7 whatever their order. versionKey is set
        // on every call, so it names the section even when each item's version is 0.
        int newVersion = item.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "PARTNERS_VERSION";
        return partner;
    }

    /**
     * Parses one hotel. It is the one static parser that calls an instance method on sync, so sync
     * must be non-null here for the nested address to be read.
     */
    public static Hotel parseHotel(ConferenceSync sync, JSONObject jsonObject, SyncVersions syncVersions) {
        Hotel hotel = new Hotel();
        hotel.id = jsonObject.optInt("id");
        hotel.name = AppUtils.optString(jsonObject, "name");
        hotel.description = AppUtils.optString(jsonObject, "description");
        hotel.position = jsonObject.optInt("position");
        hotel.photo = AppUtils.optString(jsonObject, "photo");
        hotel.specialOffer = AppUtils.optString(jsonObject, "specialOffer");
        // The address goes through parseAddress with a null SyncVersions, so an address nested in
        // a hotel never moves ADDRESS_VERSION. getJSONObject throws when "address" is missing or
        // not an object; the empty catch then leaves hotel.address unset, and the hotel is still
        // returned.
        try {
            hotel.address = sync.parseAddress(jsonObject.getJSONObject("address"), null);
        } catch (JSONException e) {
        }
        hotel.status = AppUtils.optString(jsonObject, "status");
        hotel.groupIds = AppUtils.optString(jsonObject, "groupIds");

        int newVersion = jsonObject.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "HOTELS_VERSION";
        return hotel;
    }

    /**
     * Parses one weather entry. Unlike the other parsers, it can throw on a value that is present
     * in the reply, through the weather code below.
     */
    public static Weather parseWeather(ConferenceSync sync, JSONObject item, SyncVersions syncVersions) {
        Weather weather = new Weather();
        weather.id = item.optInt("id");
        weather.date = item.optInt("date");
        weather.status = AppUtils.optString(item, "status");
        weather.precipitationMode = item.optInt("precipitationMode");
        weather.temperatureEvening = AppUtils.optString(item, "temperatureEvening");
        weather.pressure = AppUtils.optString(item, "pressure");
        weather.clouds = item.optInt("clouds");
        weather.type = item.optInt("type");
        weather.windDirectionDegrees = AppUtils.optString(item, "windDirectionDegrees");
        weather.version = item.optInt("version");
        weather.temperatureNight = AppUtils.optString(item, "temperatureNight");
        weather.precipitation = AppUtils.optString(item, "precipitation");
        weather.lastUpdate = item.optInt("lastUpdate");
        weather.temperatureMorning = AppUtils.optString(item, "temperatureMorning");
        weather.sunSet = item.optInt("sunSet");
        // The code text has its suffix turned into digits before parsing: "10_d" becomes "1011"
        // and then 1011, while "04_n" becomes "0412" and then 412. A missing key gives "" from
        // optString. "" or any other non-numeric text makes parseInt throw NumberFormatException,
        // which leaves this method.
        weather.weather = Integer.parseInt(item.optString("weather").replace("_d", "11").replace("_n", "12"));
        weather.humidity = item.optInt("humidity");
        weather.windDirection = AppUtils.optString(item, "windDirection");
        weather.windSpeed = AppUtils.optString(item, "windSpeed");
        weather.sunRise = item.optInt("sunRise");
        weather.temperatureDay = AppUtils.optString(item, "temperatureDay");

        int newVersion = item.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "WEATHER_VERSION";
        return weather;
    }

    /**
     * Parses one agenda entry. Start and end are read as longs from the _ts keys. latitude and
     * longitude use optDouble, which gives NaN rather than 0 when the key is missing, so code
     * reading these coordinates has to allow for NaN.
     */
    public static AgendaItem parseAgendaItem(ConferenceSync sync, JSONObject item, SyncVersions syncVersions) {
        AgendaItem agendaItem = new AgendaItem();
        agendaItem.id = item.optInt("id");
        agendaItem.categoryId = item.optInt("category_id");
        agendaItem.roomId = item.optInt("room_id");
        agendaItem.additionalSpeakers = AppUtils.optString(item, "additional_speakers");
        agendaItem.agendaItemSpeakers = AppUtils.optString(item, "agendaItemSpeakers");
        agendaItem.title = AppUtils.optString(item, "title");
        agendaItem.descriptionText = AppUtils.optString(item, "description");
        agendaItem.start = item.optLong("start_ts");
        agendaItem.end = item.optLong("end_ts");
        agendaItem.ratable = item.optBoolean("ratable");
        agendaItem.showRate = item.optBoolean("show_rate");
        agendaItem.askable = item.optBoolean("askable");
        agendaItem.hideDate = item.optBoolean("hideDates");
        agendaItem.latitude = item.optDouble("latitude");
        agendaItem.longitude = item.optDouble("longitude");
        agendaItem.highlighted = item.optBoolean("highlighted");
        agendaItem.amountLimit = item.optInt("amountLimit");
        agendaItem.amountLimitPerRegister = item.optInt("amountLimitPerRegister");
        agendaItem.usedCounter = item.optInt("usedCounter");
        agendaItem.canRegister = item.optBoolean("canRegister");
        agendaItem.participants = AppUtils.optString(item, "participants");

        // stored as "id][id][id" so single groups can be matched in queries
        String groupIds = AppUtils.optString(item, "groupIds");
        // Worked through: the text ["3", "17"] loses its spaces and quotes to become [3,17], then
        // each comma turns into "][", giving [3][17]. Newlines are removed as well, so array text
        // spread over several lines ends up in the same single-line form.
        groupIds = groupIds.replace(" ", "");
        groupIds = groupIds.replace("\n", "");
        groupIds = groupIds.replace("\"", "");
        groupIds = groupIds.replace(",", "][");
        agendaItem.groupIds = groupIds;

        agendaItem.photo = AppUtils.optString(item, "photo");
        agendaItem.showHighlightedLogoList = item.optBoolean("showHighlightedLogoList");

        String highlightedColor = AppUtils.optString(item, "highlightedColor");
        if (!TextUtils.isEmpty(highlightedColor)) {
            // A colour sent without "#" gets one, so "ff8800" becomes "#ff8800" before
            // Color.parseColor. parseColor throws IllegalArgumentException for text it cannot
            // read, such as "zz". That exception leaves this parser and, in syncAgenda, rolls back
            // the whole agenda transaction.
            agendaItem.highlightedColor = Color.parseColor((!highlightedColor.contains("#") ? "#" : "") + highlightedColor);
        } else {
            // An item without a highlight colour is stored with 0, the colour int for fully
            // transparent.
            agendaItem.highlightedColor = 0;
        }

        agendaItem.streamType = item.optInt("streamType");
        agendaItem.streamCode = AppUtils.optString(item, "streamCode");
        agendaItem.streamPassword = AppUtils.optString(item, "streamPassword");
        agendaItem.chatRoomId = item.optInt("chatRoomId");
        agendaItem.status = AppUtils.optString(item, "status");

        int newVersion = item.optInt("version");
        // Agenda items keep their own version on the model as well as feeding the section maximum;
        // of the other parsers, only parseWeather does this.
        agendaItem.version = newVersion;
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "AGENDA_ITEMS_VERSION";
        return agendaItem;
    }

    /**
     * Builds the role in one constructor call from id, name and status. A deleted role still
     * arrives with its id and status, and syncAgenda deletes it by that id when the status is "d".
     */
    public static SpeakerRole parseSpeakerRole(ConferenceSync sync, JSONObject item, SyncVersions syncVersions) {
        SpeakerRole speakerRole = new SpeakerRole(item.optInt("id"), AppUtils.optString(item, "name"), AppUtils.optString(item, "status"));
        int newVersion = item.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "SPEAKERS_ROLE_VERSION";
        return speakerRole;
    }

    /**
     * Speaker category colours are stored exactly as sent. They do not get the "#" prefix that
     * rooms, agenda-category text colours and address pins receive.
     */
    public static SpeakerCategory parseSpeakerCategory(ConferenceSync sync, JSONObject item, SyncVersions syncVersions) {
        SpeakerCategory category = new SpeakerCategory();
        category.id = item.optInt("id");
        category.name = AppUtils.optString(item, "name");
        category.color = AppUtils.optString(item, "color");
        category.textColor = AppUtils.optString(item, "text_color");
        category.position = item.optInt("position");
        category.status = AppUtils.optString(item, "status");

        int newVersion = item.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "SPEAKERS_CATEGORY_VERSION";
        return category;
    }

    /**
     * Parses one speaker. Social fields are trimmed so that whitespace around a link or address is
     * not stored. The phone number comes from "socialPhone" and the plain link from "link".
     */
    public static Speaker parseSpeaker(ConferenceSync sync, JSONObject item, SyncVersions syncVersions) {
        Speaker speaker = new Speaker();
        speaker.id = item.optInt("id");
        speaker.name = AppUtils.optString(item, "name");
        speaker.firstName = AppUtils.optString(item, "firstName");
        speaker.lastName = AppUtils.optString(item, "lastName");
        speaker.prefix = AppUtils.optString(item, "prefix");
        speaker.descriptionText = AppUtils.optString(item, "description");
        speaker.title = AppUtils.optString(item, "title");
        speaker.photo = AppUtils.optString(item, "photo");
        speaker.position = item.optInt("position");
        speaker.status = AppUtils.optString(item, "status");
        // The boolean becomes 1 or 0. This is the same int form used for the other stored flags in
        // this class, such as onlyLogged, isPublic and isMain.
        speaker.inList = (item.optBoolean("in_list")) ? 1 : 0;
        speaker.socialFacebook = AppUtils.optString(item, "socialFacebook").trim();
        speaker.socialGoogle = AppUtils.optString(item, "socialGoogle").trim();
        speaker.socialTwitter = AppUtils.optString(item, "socialTwitter").trim();
        speaker.socialLinkedIn = AppUtils.optString(item, "socialLinkedIn").trim();
        speaker.socialEmail = AppUtils.optString(item, "socialEmail").trim();
        speaker.phoneNumber = AppUtils.optString(item, "socialPhone").trim();
        speaker.socialYouTube = AppUtils.optString(item, "socialYouTube").trim();
        speaker.socialInstagram = AppUtils.optString(item, "socialInstagram").trim();
        speaker.socialLink = AppUtils.optString(item, "link").trim();
        speaker.userId = item.optInt("user");

        // The display name is rebuilt from prefix, first name and last name whenever any of them
        // is present, and only then replaces the server's "name". Example: prefix "Dr", first name
        // "Anna" and an empty last name give "Dr Anna ", which trim turns into "Dr Anna". With all
        // three empty, the "name" value is kept.
        boolean hasFirstName = !TextUtils.isEmpty(speaker.firstName);
        boolean hasLastName = !TextUtils.isEmpty(speaker.lastName);
        boolean hasPrefix = !TextUtils.isEmpty(speaker.prefix);
        if (hasFirstName || hasLastName || hasPrefix) {
            StringBuilder nameBuilder = new StringBuilder();
            if (hasPrefix) {
                nameBuilder.append(speaker.prefix);
                nameBuilder.append(" ");
            }
            if (hasFirstName) {
                nameBuilder.append(speaker.firstName);
                nameBuilder.append(" ");
            }
            if (hasLastName) {
                nameBuilder.append(speaker.lastName);
                nameBuilder.append(" ");
            }
            speaker.name = nameBuilder.toString().trim();
        }

        int newVersion = item.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "SPEAKERS_VERSION";
        return speaker;
    }

    public static Room parseRoom(ConferenceSync sync, JSONObject jsonObject, SyncVersions syncVersions) {
        Room room = new Room();
        room.id = jsonObject.optInt("id");
        room.name = AppUtils.optString(jsonObject, "name");
        room.color = AppUtils.optString(jsonObject, "color");
        room.textColor = AppUtils.optString(jsonObject, "text_color");
        // A room colour gets a leading "#" only when the text has none anywhere. "00aaff" becomes
        // "#00aaff", "#00aaff" stays as it is, and an empty colour stays empty, so a room with no
        // colour can still be told apart.
        if (!TextUtils.isEmpty(room.color) && !room.color.contains("#")) {
            room.color = "#" + room.color;
        }
        if (!TextUtils.isEmpty(room.textColor) && !room.textColor.contains("#")) {
            room.textColor = "#" + room.textColor;
        }
        room.position = jsonObject.optInt("position");
        room.status = AppUtils.optString(jsonObject, "status");

        int newVersion = jsonObject.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "ROOMS_VERSION";
        return room;
    }

    /**
     * Parses one material file entry. The two booleans become 1 or 0, and the size is kept as the
     * text sent in file_size. agenda_item_id ties the file to an agenda item and is 0 when the key
     * is missing.
     */
    public static Material parseMaterial(ConferenceSync sync, JSONObject item, SyncVersions syncVersions) {
        Material material = new Material();

        material.id = item.optInt("id");
        material.name = AppUtils.optString(item, "name");
        material.url = AppUtils.optString(item, "url");
        material.onlyLogged = (item.optBoolean("only_logged")) ? 1 : 0;
        material.showInGeneral = (item.optBoolean("show_in_general")) ? 1 : 0;
        material.status = AppUtils.optString(item, "status");
        material.size = AppUtils.optString(item, "file_size");
        material.agendaItemId = item.optInt("agenda_item_id");
        material.position = item.optInt("position");

        int newVersion = item.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "MATERIALS_VERSION";
        return material;
    }

    /**
     * Re-fetches chat rooms and meetings for a logged-in user and asks the menu to redraw. Nothing
     * happens when the user is logged out or there is no AppConfig. The two fetches are
     * independent and asynchronous, so with both features on, ACTION_REFRESH_MENU can be broadcast
     * twice in either order. Errors end without a broadcast.
     */
    public static void refreshMenu(final Context context, ChatRepository chatHelper) {
        UserApi authHelper = new UserApi(context);
        if (authHelper.isLoggedIn()) {
            AppConfig config = MKApp.getInstance().getAppConfig();
            if (config != null) {
                if (config.hasChatGroups()) {
                    // chatHelper is only used on this branch, so a caller may pass null only when
                    // chat groups are off.
                    chatHelper.fetchRoomsIntegrated(UserApi.getGroupsArray(), new ResultCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            AppUtils.broadcast("ACTION_REFRESH_MENU", LocalBroadcastManager.getInstance(context));
                        }

                        @Override
                        public void onError(ApiClient.ApiResponse response) {
                        }
                    });
                }
                if (config.hasMeetingGroups()) {
                    MKApp.getInstance().getMeetingApi().fetchIntegratedMeetings(new ResultCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            AppUtils.broadcast("ACTION_REFRESH_MENU", LocalBroadcastManager.getInstance(context));
                        }

                        @Override
                        public void onError(ApiClient.ApiResponse response) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Compares the groups the client knew with the groups in a reply. When they differ, it resets
     * everything tied to membership: push topics, cached group pages, stored page versions and
     * seven database tables. It returns true only when the groups differed and the table clear
     * committed. A null oldGroups, a reply without "groups", equal groups, a read-only database or
     * a failed clear all give false.
     */
    public static boolean applyGroupFilter(Context context, JSONArray oldGroups, JSONObject result, ConferenceDatabase db) {
        boolean modified = false;
        if (oldGroups != null) {
            SharedPreferences prefs = context.getSharedPreferences("pages_" + MKApp.getInstance().getConfig().conferenceId, 0);
            JSONArray jsonGroups = result.optJSONArray("groups");
            if (jsonGroups == null) {
                return false;
            }

            // Groups count as the same when the lengths match and every old id occurs among the
            // new ones; order does not matter. Old [1,2] against new [2,1] is the same, while old
            // [1,2] against new [2,3] differs because 1 is missing. Only old ids are looked up, so
            // old [1,1] against new [1,2] also counts as the same.
            boolean groupsSame = oldGroups.length() == jsonGroups.length();
            if (groupsSame) {
                for (int i = 0, len = oldGroups.length(); i < len; i++) {
                    JSONObject oldGroup = oldGroups.optJSONObject(i);
                    boolean found = false;
                    for (int j = 0, jlen = jsonGroups.length(); j < jlen; j++) {
                        JSONObject newGroup = jsonGroups.optJSONObject(j);
                        if (oldGroup.optInt("id") == newGroup.optInt("id")) {
                            found = true;
                        }
                    }
                    if (!found) {
                        groupsSame = false;
                        break;
                    }
                }
            }

            if (!groupsSame) {
                jsonGroups.toString();

                // groups changed: unsubscribe from the topics of the previous groups
                for (int i = 0, len = oldGroups.length(); i < len; i++) {
                    JSONObject oldGroup = oldGroups.optJSONObject(i);
                    String conferenceId = MKApp.getInstance().getConfig().conferenceId;
                    String slug = oldGroup.optString("slug");
                    // The topic name is conferenceId, slug and language joined by "_": event "42", slug
                    // "vip" and language "en" give "42_vip_en". Subscribing at 461 builds the name
                    // the same way, so both must stay in step.
                    PushMessagingService.Companion.unsubscribeFromTopic(conferenceId + "_" + slug + "_" + MKApp.getInstance().getConfig().language);
                }

                // loadStaticPage caches group pages in this same "pages_" file under
                // "groupstaticpage_" plus code plus language, and any key containing that text is
                // removed here. Plain "staticpage_" entries do not contain it and stay.
                for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                    String key = entry.getKey();
                    if (key.contains("groupstaticpage_")) {
                        prefs.edit().remove(key).apply();
                    }
                }

                // Every stored page version key is dropped from the encrypted config file, for
                // plain and group pages alike. loadStaticPage's reply handler then compares
                // against the default 0. These removals and the unsubscribes above happen before
                // the tables are cleared, and they stay in place if that clear fails.
                EncryptedPrefs configPrefs = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
                SharedPreferences preferences = configPrefs.getPrefs();
                Map<String, ?> all = preferences.getAll();
                for (Map.Entry<String, ?> entry2 : all.entrySet()) {
                    String key2 = entry2.getKey();
                    if (key2.contains("STATIC_PAGE_VERSION_2")) {
                        configPrefs.remove(key2);
                    }
                }

                SQLiteDatabase dbWriter = db.getWritableDatabase();
                // With a read-only database the method returns false here. The unsubscribes and
                // preference removals above have already taken effect by this point.
                if (dbWriter.isReadOnly()) {
                    return modified;
                }
                boolean successTransaction = false;

                // The seven group-filtered tables are emptied in one transaction, so they are
                // cleared together or not at all. An exception is swallowed and
                // setTransactionSuccessful is skipped. endTransaction then rolls every clear back
                // and successTransaction stays false.
                dbWriter.beginTransaction();
                try {
                    db.clearContacts(dbWriter);
                    db.clearNotifications(dbWriter);
                    db.clearAgendaItems(dbWriter);
                    db.clearHotels(dbWriter);
                    db.clearArticles(dbWriter);
                    db.clearMaterials(dbWriter);
                    db.clearStreams(dbWriter);
                    dbWriter.setTransactionSuccessful();
                    successTransaction = true;
                } catch (Exception e) {
                } finally {
                    dbWriter.endTransaction();
                }

                // Subscriptions, the saved config and the menu refresh only follow a committed
                // clear. When the clear failed, the old topics are subscribed again and nothing
                // new is subscribed.
                if (!successTransaction) {
                    for (int i = 0, len = oldGroups.length(); i < len; i++) {
                        JSONObject oldGroup = oldGroups.optJSONObject(i);
                        PushMessagingService.Companion.subscribeToTopic(MKApp.getInstance().getConfig().conferenceId + "_" + oldGroup.optString("slug") + "_" + MKApp.getInstance().getConfig().language);
                    }
                }
                if (successTransaction) {
                    // subscribe to the topics of the new groups
                    for (int i = 0, len = jsonGroups.length(); i < len; i++) {
                        JSONObject newGroup = jsonGroups.optJSONObject(i);
                        String conferenceId = MKApp.getInstance().getConfig().conferenceId;
                        String slug = newGroup.optString("slug");
                        PushMessagingService.Companion.subscribeToTopic(conferenceId + "_" + slug + "_" + MKApp.getInstance().getConfig().language);
                    }

                    // store the new groups in the cached user config
                    JSONObject jsonConfig;
                    // The cached user config is parsed, its "user" object gets the new groups
                    // array, and the text is saved back. Without a "user" object the config is
                    // saved unchanged. A parse or save exception is ignored, and the tables stay
                    // cleared either way.
                    try {
                        jsonConfig = new JSONObject(UserApi.getUserConfigData());
                        JSONObject jsonUser = jsonConfig.optJSONObject("user");
                        if (jsonUser != null) {
                            jsonUser.put("groups", jsonGroups);
                        }
                        String userConfig2 = jsonConfig.toString();
                        UserApi.saveUserConfig(userConfig2);
                    } catch (Exception e) {
                    }

                    // loadConfig runs only after saveUserConfig, so anything it reads from the
                    // user config already holds the new groups.
                    AppConfig config = MKApp.getInstance().getAppConfig();
                    if (config != null) {
                        config.loadConfig();
                    }

                    // The menu is redrawn once here for the group change as a whole, after topics,
                    // config and tables have been updated.
                    AppUtils.broadcast("ACTION_REFRESH_MENU", LocalBroadcastManager.getInstance(context));

                    modified = true;
                }
            }
        }
        return modified;
    }

    /**
     * Builds a Participant from one user entry and renders its tag ids as text using the local tag
     * list. Some keys differ from the speaker parser: LinkedIn comes from "socialLinkedin", e-mail
     * from "contactEmail" and phone from "contactPhone".
     */
    public static Participant parseParticipant(JSONObject participantJson, ArrayList<SelectableItem> tags, SyncVersions syncVersions) {
        Participant participant = new Participant();

        participant.id = participantJson.optInt("id");
        participant.nick = AppUtils.optString(participantJson, "nick");
        participant.firstName = AppUtils.optString(participantJson, "firstName");
        participant.lastName = AppUtils.optString(participantJson, "lastName");
        // Commas in the title become line breaks, widest pattern first: "CEO , Founder, Board"
        // gives "CEO\nFounder\nBoard". Replacing "," first would give "CEO \n Founder\n Board"
        // with stray spaces, so the three replacements must stay in this order.
        participant.title = AppUtils.optString(participantJson, "title").replace(" , ", "\n").replace(", ", "\n").replace(",", "\n");
        participant.company = AppUtils.optString(participantJson, "company");
        participant.bio = AppUtils.optString(participantJson, "bio");
        participant.status = AppUtils.optString(participantJson, "status");

        participant.photo = AppUtils.optString(participantJson, "photo");

        participant.socialFacebook = AppUtils.optString(participantJson, "socialFacebook").trim();
        participant.socialTwitter = AppUtils.optString(participantJson, "socialTwitter").trim();
        participant.socialGoogle = AppUtils.optString(participantJson, "socialGoogle").trim();
        participant.socialLinkedIn = AppUtils.optString(participantJson, "socialLinkedin").trim();
        participant.socialEmail = AppUtils.optString(participantJson, "contactEmail").trim();
        participant.socialYoutube = AppUtils.optString(participantJson, "socialYouTube").trim();
        participant.socialInstagram = AppUtils.optString(participantJson, "socialInstagram").trim();
        participant.socialXing = AppUtils.optString(participantJson, "socialXing").trim();
        participant.socialEndomondo = AppUtils.optString(participantJson, "socialEndomondo").trim();
        participant.socialLink = AppUtils.optString(participantJson, "link").trim();

        participant.vatId = AppUtils.optString(participantJson, "vatId");

        // Only a public participant is kept locally. syncUsers and syncAgenda delete anyone whose
        // isPublic is 0.
        participant.isPublic = participantJson.optBoolean("is_public") ? 1 : 0;

        participant.points = participantJson.optInt("gamification_points");

        participant.phoneNumber = AppUtils.optString(participantJson, "contactPhone");

        participant.checkedIn = participantJson.optInt("checkedIn");

        StringBuilder strTags = new StringBuilder();

        JSONArray taggedArr = participantJson.optJSONArray("tags");
        // Tag names are collected in the order of the local tag list, not the order of the
        // participant's array, and ids the local list does not know are skipped. Example: local
        // tags (1 "#java") and (2 "kotlin"), with participant tags [2, 1], give "#java, #kotlin,
        // ". A name that already contains "#" is used as it is; others get one added.
        for (int i = 0, size = tags.size(); i < size; i++) {
            SelectableItem item = tags.get(i);
            int tsize = taggedArr != null ? taggedArr.length() : 0;
            for (int j = 0; j < tsize; j++) {
                if (item.id == taggedArr.optInt(j)) {
                    if (item.name.contains("#")) {
                        strTags.append(item.name);
                        strTags.append(", ");
                    } else {
                        strTags.append("#");
                        strTags.append(item.name);
                        strTags.append(", ");
                    }
                }
            }
        }

        // Only a non-empty builder has the trailing ", " to drop. Cutting two characters turns
        // "#java, #kotlin, " into "#java, #kotlin". With no match, tags is the empty string, not
        // null.
        if (strTags.length() > 0) {
            participant.tags = strTags.toString().substring(0, strTags.length() - 2);
        } else {
            participant.tags = "";
        }

        int newVersion = participantJson.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "PARTICIPANTS_VERSION";

        return participant;
    }

    /**
     * Saves or deletes a batch of participants in one transaction, then rebuilds the in-memory
     * lookup. Tags are loaded once before the loop, so tags synced later do not reach these
     * participants' tag text; syncParticipants calls syncTags first. A null or empty array returns
     * at once, before any broadcast.
     */
    public static void syncUsers(ApiClient sync, JSONArray users) {
        if (AppUtils.isEmpty(users)) {
            return;
        }
        ConferenceDatabase db = MKApp.getInstance().getDatabase();
        final ArrayList<SelectableItem> tags = db.loadTags();
        SQLiteDatabase dbWriter = db.getWritableDatabase();
        try {
            dbWriter.beginTransaction();

            SyncVersions syncVersions = new SyncVersions();
            for (int i = 0; i < users.length(); i++) {
                Participant participant = parseParticipant(users.optJSONObject(i), tags, syncVersions);

                // A participant is stored only when its status is not "d" and it is public. A
                // deleted or private one is removed, so someone who turns private disappears
                // locally on the next sync.
                if (participant.status.compareTo("d") != 0 && participant.isPublic != 0) {
                    db.saveParticipant(participant);
                } else {
                    db.deleteParticipant(participant.id);
                }
            }
            // One SyncVersions spans the whole batch, so the value handed over is the highest
            // version among all users in it.
            sync.storeVersion(syncVersions);

            dbWriter.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            // Any exception in the loop is swallowed, and endTransaction rolls back the whole
            // batch. Execution then continues to the reload and broadcast below.
            dbWriter.endTransaction();
        }
        // The static participantsById map is rebuilt from the database after the transaction,
        // whether or not it committed. ACTION_REFRESH_POINTS then tells listeners that the data
        // may have changed.
        ConferenceDatabase.participantsById = db.loadParticipantsById();
        AppUtils.broadcast("ACTION_REFRESH_POINTS", LocalBroadcastManager.getInstance(sync.context));
    }

    public static SelectableItem parseTag(JSONObject item, SyncVersions syncVersions) {
        SelectableItem tag = new SelectableItem();

        tag.id = item.optInt("id");
        // assignable defaults to true when the key is missing, unlike the other flags here, which
        // default to false. A name with "#" anywhere in it is kept: "design" becomes "#design",
        // while "#design" and "c#" stay unchanged.
        tag.assignable = item.optBoolean("assignable", true) ? 1 : 0;
        String name = AppUtils.optString(item, "name");
        if (name.contains("#")) {
            tag.name = name;
        } else {
            tag.name = AppUtils.concat("#", name);
        }
        tag.status = AppUtils.optString(item, "status");

        int newVersion = item.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "TAG_VERSION";
        return tag;
    }

    /**
     * Mirrors syncUsers for tags. Empty input returns early, and saves and deletes share one
     * transaction. An error is swallowed with a rollback, and reloadTags refreshes the in-memory
     * list afterwards whatever the outcome.
     */
    public static void syncTags(ApiClient sync, JSONArray tags) {
        if (AppUtils.isEmpty(tags)) {
            return;
        }
        ConferenceDatabase db = MKApp.getInstance().getDatabase();
        try {
            db.getWritableDatabase().beginTransaction();

            SyncVersions syncVersions = new SyncVersions();
            for (int i = 0; i < tags.length(); i++) {
                SelectableItem tag = parseTag(tags.optJSONObject(i), syncVersions);

                if (tag.status.compareTo("d") == 0) {
                    db.deleteTag(tag.id);
                } else {
                    db.saveTag(tag);
                }
            }
            sync.storeVersion(syncVersions);

            db.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.getWritableDatabase().endTransaction();
        }
        db.reloadTags();
    }

    /**
     * Parses one contact person. groupIds is kept as the raw text sent and is not reshaped the way
     * agenda groupIds are.
     */
    public static Contact parseContact(ConferenceSync sync, JSONObject item, SyncVersions syncVersions) {
        Contact contact = new Contact();

        contact.id = item.optInt("id");
        contact.name = AppUtils.optString(item, "name");
        contact.description = AppUtils.optString(item, "description");
        contact.email = AppUtils.optString(item, "email");
        contact.phone = AppUtils.optString(item, "phone");
        contact.position = item.optInt("position");
        contact.status = AppUtils.optString(item, "status");
        contact.groupIds = AppUtils.optString(item, "groupIds");
        contact.photo = AppUtils.optString(item, "photo");
        contact.type = item.optInt("type");
        contact.additionalDescription = AppUtils.optString(item, "additional_description");

        int newVersion = item.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "CONTACT_VERSION";
        return contact;
    }

    /**
     * Parses one article category. showPublishedDate defaults to 1 and voteable to 0 when missing,
     * and voteStartsAt, voteEndsAt and voteMax default to 0.
     */
    public static ArticleCategory parseArticleCategory(ConferenceSync sync, JSONObject item, SyncVersions syncVersions) {
        ArticleCategory category = new ArticleCategory();

        category.id = item.optInt("id");
        category.name = AppUtils.optString(item, "name");
        category.descriptionCategory = AppUtils.optString(item, "description");
        category.position = item.optInt("position");
        category.voteStartsAt = item.optInt("voteStartsAt");
        category.voteEndsAt = item.optInt("voteEndsAt");
        category.showPublishedDate = item.optBoolean("show_published_date", true) ? 1 : 0;
        category.voteable = item.optBoolean("voteable", false) ? 1 : 0;
        category.voteMax = item.optInt("voteMax");
        category.status = AppUtils.optString(item, "status");
        category.groupIds = AppUtils.optString(item, "groupIds");

        int newVersion = item.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "ARTICLES_CATEGORIES_VERSION";
        return category;
    }

    /**
     * Parses one article. The publish time comes from "publishedAt_ts" and is read as an int.
     */
    public static Article parseArticle(ConferenceSync sync, JSONObject item, SyncVersions syncVersions) {
        Article article = new Article();

        article.id = item.optInt("id");
        article.title = AppUtils.optString(item, "title");
        article.shortDescription = AppUtils.optString(item, "short_description");
        article.description = AppUtils.optString(item, "description");
        article.categoryId = item.optInt("category_id");
        article.photo = AppUtils.optString(item, "photo");
        article.video = AppUtils.optString(item, "video");
        article.videoAlt = AppUtils.optString(item, "videoAlt");
        article.publishedAt = item.optInt("publishedAt_ts");
        article.status = AppUtils.optString(item, "status");

        int version = item.optInt("version");
        if (syncVersions.maxVersion < version) {
            syncVersions.maxVersion = version;
        }
        syncVersions.versionKey = "ARTICLES_VERSION";
        return article;
    }

    /**
     * Posts a fixed body with type 201 and boolean true. It reads apiUrl without calling
     * ensureConfigured, so the config has to be set up before this is called. The reply is handled
     * by a RegistrationCallback built from this sync and the callback.
     */
    public static void sendUserAction(ConferenceSync conferenceSync, ResultCallback callback) {
        String url = MKApp.getInstance().getConfig().apiUrl + "/user-action/set.json" + conferenceSync.buildQueryParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 201);
            jsonObject.put("boolean", true);
        } catch (JSONException ignored) {
        }
        Call call = conferenceSync.postJson(url, jsonObject);
        call.enqueue(new RegistrationCallback(conferenceSync, callback));
    }

    /**
     * Fetches the ids of the articles the user has voted for; VotesCallback stores them under
     * "myVotes" before the body reaches the callback.
     */
    public static Call fetchVotes(ConferenceSync conferenceSync, ResultCallback callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/article-votes.json" + conferenceSync.buildQueryParams();
        Call call = conferenceSync.get(url);
        call.enqueue(new VotesCallback(conferenceSync, callback));
        return call;
    }

    /**
     * Parses one album into the same GalleryPhoto type used for photos. The album's "name" fills
     * title, and limitPerUser defaults to 0.
     */
    public static GalleryPhoto parsePhotoAlbum(ConferenceSync sync, JSONObject photoAlbumJson, SyncVersions syncVersions) {
        GalleryPhoto photoAlbum = new GalleryPhoto();

        photoAlbum.id = photoAlbumJson.optInt("id");
        photoAlbum.title = AppUtils.optString(photoAlbumJson, "name");
        photoAlbum.photo = AppUtils.optString(photoAlbumJson, "photo");
        photoAlbum.photoOriginal = AppUtils.optString(photoAlbumJson, "photoOriginal");
        photoAlbum.status = AppUtils.optString(photoAlbumJson, "status");
        // albums are stored with the photos, marked by this album id
        photoAlbum.photoAlbum = -2;
        photoAlbum.limitPerUser = photoAlbumJson.optInt("limitPerUser");

        int newVersion = photoAlbumJson.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "PHOTOS_ALBUM_VERSION";
        return photoAlbum;
    }

    /**
     * Parses one floor plan. Only id, title, the two image fields, position and status are read.
     */
    public static MapPlan parseMapPlan(ConferenceSync sync, JSONObject item, SyncVersions syncVersions) {
        MapPlan mapPlan = new MapPlan();

        mapPlan.id = item.optInt("id");
        mapPlan.title = AppUtils.optString(item, "title");
        mapPlan.photo = AppUtils.optString(item, "photo");
        mapPlan.photoOriginal = AppUtils.optString(item, "photoOriginal");
        mapPlan.position = item.optInt("position");
        mapPlan.status = AppUtils.optString(item, "status");

        int newVersion = item.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "MAP_PLAN_VERSION";
        return mapPlan;
    }

    /**
     * Parses one notification. publishAt comes from "publishAt_ts" as an int, and groupIds stays
     * as raw text.
     */
    public static Notification2 parseNotification(ConferenceSync sync, JSONObject item, SyncVersions syncVersions) {
        Notification2 notification = new Notification2();
        notification.id = item.optInt("id");
        notification.title = AppUtils.optString(item, "title");
        notification.message = AppUtils.optString(item, "message");
        notification.publishAt = item.optInt("publishAt_ts");
        notification.status = AppUtils.optString(item, "status");
        notification.groupIds = AppUtils.optString(item, "groupIds");

        int newVersion = item.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "NOTIFICATIONS_VERSION";
        return notification;
    }

    /**
     * Builds the tag in one constructor call from id, name, description, slug, a constant false
     * and status. Every tag read from a reply gets false in that fifth place.
     */
    public static ConferenceItem parseNotificationTag(ConferenceSync sync, JSONObject item, SyncVersions syncVersions) {
        ConferenceItem notificationTag = new ConferenceItem(item.optInt("id"), AppUtils.optString(item, "name"), AppUtils.optString(item, "description"), AppUtils.optString(item, "slug"), false, AppUtils.optString(item, "status"));

        int newVersion = item.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "NOTIFICATIONS_TAGS_VERSION";
        return notificationTag;
    }

    /**
     * Parses one partner type. grid and priority default to 0 when missing.
     */
    public static PartnerType parsePartnerType(ConferenceSync sync, JSONObject item, SyncVersions syncVersions) {
        PartnerType partnerType = new PartnerType();
        partnerType.id = item.optInt("id");
        partnerType.name = AppUtils.optString(item, "name");
        partnerType.position = item.optInt("position");
        partnerType.grid = item.optInt("grid");
        partnerType.priority = item.optInt("priority");
        partnerType.status = AppUtils.optString(item, "status");

        int newVersion = item.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "PARTNER_TYPES_VERSION";
        return partnerType;
    }

    /**
     * Parses one agenda category into a FilterItem. Only text_color gets a leading "#"; color is
     * stored exactly as sent.
     */
    public static FilterItem parseAgendaCategory(ConferenceSync sync, JSONObject item, SyncVersions syncVersions) {
        FilterItem category = new FilterItem();
        category.id = item.optInt("id");
        category.name = AppUtils.optString(item, "name");
        category.position = item.optInt("position");
        category.status = AppUtils.optString(item, "status");
        category.color = AppUtils.optString(item, "color");
        category.textColor = AppUtils.optString(item, "text_color");
        if (!TextUtils.isEmpty(category.textColor) && !category.textColor.contains("#")) {
            category.textColor = "#" + category.textColor;
        }

        int newVersion = item.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "AGENDA_CATEGORIES_VERSION";
        return category;
    }

    /**
     * Removes everything stored for one event: the "config_" and "pages_" preference files, every
     * database file whose name matches, and the materials directory.
     */
    @SuppressLint("ApplySharedPref")
    public void clearUserData(String conferenceId) {
        // Clearing and committing each file first empties the copy that SharedPreferences keeps in
        // memory for this process, which deleting the file alone would not do. commit writes
        // synchronously, so the files hold no data before the deletion below.
        String[] prefKeys = new String[]{"config_", "pages_"};
        for (String key : prefKeys) {
            String file = AppUtils.concat(key, conferenceId);
            SharedPreferences prefs = this.context.getSharedPreferences(file, 0);
            prefs.edit().clear().commit();
        }

        Context context = this.context;
        // listFiles returns null when the directory is missing or cannot be read, and the null
        // checks then skip the deletion.
        File prefDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File[] listFiles = prefDir.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
            }
        }
        if (listFiles != null) {
            int count = listFiles.length;
            for (int i = 0; i < count; i++) {
                File prefFile = listFiles[i];
                String fileName = prefFile.getName();
                boolean match = false;
                for (int j = 0; j < 2; j++) {
                    String key = prefKeys[j];
                    // Preference files are matched by exact name, for example "config_42.xml" and
                    // "pages_42.xml" for event "42". The loop bound 2 must match the length of
                    // prefKeys.
                    if (TextUtils.equals(fileName, key + conferenceId + ".xml")) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    // The result of delete is not checked. A preference file that stays on disk
                    // was still emptied by the commit above.
                    prefFile.delete();
                }
            }
        }

        // A database file is deleted only when its whole name is one of this event's: the empty
        // first prefix stands for the conference database, conferenceId followed by its language
        // ("42en"); the others are prefix plus conferenceId. Journal and WAL files go with them.
        prefKeys = new String[]{"", "meeting_", "wall_", "product_", "activity_"};
        context = this.context;
        File dbDir = new File(context.getApplicationInfo().dataDir, "databases");
        File[] dbFiles = dbDir.listFiles();
        if (dbFiles != null) {
            for (File file : dbFiles) {
            }
        }
        if (dbFiles != null) {
            int length = dbFiles.length;
            for (int i = 0; i < length; i++) {
                File dbFile = dbFiles[i];
                String fileName = dbFile.getName();
                boolean match = false;
                // The bound 5 is the length of the second prefix array and must change with it.
                for (int j = 0; j < 5; j++) {
                    String key = prefKeys[j];
                    // When the name starts with prefix plus id, rest is whatever follows;
                    // otherwise rest is "/", which no pattern matches. For event "42", "42en"
                    // leaves "en", "42en-journal" leaves "en-journal" and "wall_42-wal" leaves
                    // "-wal", and all three match. "wall_421" leaves "1" and is kept, as is
                    // "420en".
                    String rest = fileName.startsWith(key + conferenceId) ? fileName.substring((key + conferenceId).length()) : "/";
                    // Only the plain prefix (j equal to 0) requires a language part: two or three
                    // lowercase letters or the text "null". The other prefixes allow nothing but
                    // an optional -journal, -wal or -shm suffix. String.matches tests the whole
                    // rest, so a partial match does not count.
                    if (rest.matches((j == 0 ? "([a-z]{2,3}|null)" : "") + "(-journal|-wal|-shm)?")) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    dbFile.delete();
                }
            }
        }

        // The materials for event "42" live in filesDir + "/materials/42".
        File materialsDir = new File(this.context.getFilesDir(), AppUtils.concat("/materials/", conferenceId));
        materialsDir.getPath();
        // deleteRecursively from the Kotlin standard library removes the directory and everything
        // in it. Its boolean result is ignored, and a missing directory is not an error.
        kotlin.io.FilesKt.deleteRecursively(materialsDir);
    }

    /**
     * Reduces group objects to their ids for request bodies: [{"id":3,"slug":"vip"},{"id":9}]
     * gives [3,9]. groups must be non-null and each entry a JSON object; an entry without "id"
     * yields 0.
     */
    public final JSONArray toGroupIds(JSONArray groups) {
        JSONArray ids = new JSONArray();
        for (int i = 0, length = groups.length(); i < length; i++) {
            ids.put(groups.optJSONObject(i).optInt("id"));
        }
        return ids;
    }

    /**
     * Fetches the questions for one agenda item, builds the list, orders it and delivers it. A
     * successful reply without "questions" delivers an empty list, not null.
     */
    public Call loadQuestions(int agendaId, ResultCallback<ArrayList<Question>> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        // The agenda id is a path segment before the file name: agenda item 12 gives
        // apiUrl/12/agenda-items-questions.json followed by the query parameters.
        final String url = config.apiUrl + "/" + agendaId + "/agenda-items-questions.json" + buildQueryParams();
        Call call = get(url);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response resp) {
                JSONObject jsonObject = readJson(resp);
                // The body is read before the status check, so the error path below also receives
                // it.
                if (resp.isSuccessful()) {
                    JSONArray questionsArr = jsonObject.optJSONArray("questions");
                    final ArrayList<Question> questions1 = new ArrayList<Question>();
                    if (questionsArr != null) {
                        for (int i = 0; i < questionsArr.length(); i++) {
                            JSONObject q = questionsArr.optJSONObject(i);
                            Question q2 = new Question();
                            q2.id = q.optInt("id");
                            q2.question = q.optString("question");
                            q2.createdAt = q.optInt("createdAt");
                            q2.votes = q.optInt("votes");
                            q2.state = q.optInt("status");
                            // createdAt is in seconds. Multiplying by the long 1000L keeps the
                            // product in long range; with an int 1000, a time such as
                            // 1,700,000,000 would overflow int before reaching Date.
                            q2.date = DateFormats.dateTimeSecondsFormat.format(new Date(q.optInt("createdAt") * 1000L));
                            questions1.add(q2);
                        }
                        // The list is sorted with BY_VOTES and then reversed, so whatever order
                        // that comparator gives is turned around. Items the comparator counts as
                        // equal also swap their relative order.
                        Collections.sort(questions1, QuestionComparators.BY_VOTES);
                        Collections.reverse(questions1);
                    }
                    deliverSuccess(callback, questions1);
                } else {
                    ConferenceSync.this.handleErrorResponse(resp, jsonObject, callback, new DeferredCallbackRunnable(ConferenceSync.this, agendaId, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                // OkHttp calls onFailure when a call gets no response at all, such as on a network
                // error, a timeout or a cancelled call. The caller then just gets notifyFailure.
                ConferenceSync.this.notifyFailure(callback);
            }
        });
        return call;
    }

    /**
     * Fetches one static page, either the plain page or, with extras, the variant for the given
     * groups. The reply is cached as text in the "pages_" file, the highest page version is saved,
     * and the body is delivered. Only status 200 counts; other successful codes deliver null.
     */
    public Call loadStaticPage(int code, boolean extras, final JSONArray groups, ResultCallback<JSONObject> callback) {
        String url;
        JSONObject jsonObject = new JSONObject();
        // Groups are sent only for the group variant. With extras false or groups null, the body
        // is an empty object.
        if (extras && groups != null) {
            try {
                jsonObject.put("groups", toGroupIds(groups));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        StringBuilder urlBuilder = new StringBuilder();
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        urlBuilder.append(config.apiUrl)
                .append("/").append(code).append("/");
        // The URL carries a version segment. It is 0 for the group variant, which is therefore
        // always fetched in full, and otherwise the stored STATIC_PAGE_VERSION_2 value for this
        // code and language. Code 5, language "en" and a stored 3 give
        // apiUrl/5/3/static-page.json; the group variant gives apiUrl/5/0/static-page-group.json.
        int version = 0;
        if (!extras) {
            String str = "STATIC_PAGE_VERSION_2" + code + MKApp.getInstance().getConfig().language;
            version = getConfigInt(str);
        }
        urlBuilder.append(version)
                .append("/static-page").append((extras) ? "-group" : "")
                .append(".json").append(buildQueryParams());
        url = urlBuilder.toString();

        Call call = postJson(url, jsonObject);
        // The anonymous callback and the retry task below both use these copies of extras and
        // groups.
        final boolean finalExtras = extras;
        final JSONArray finalGroups = groups;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json = readJson(response);

                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        if (finalExtras) {
                            ConferenceDatabase db = MKApp.getInstance().getDatabase();
                            // The group check runs before the page is cached. When groups changed,
                            // applyGroupFilter removes every "groupstaticpage_" entry and every
                            // page version key, so running it afterwards would wipe the page and
                            // version just written for this reply.
                            ConferenceSync.applyGroupFilter(ConferenceSync.this.context, finalGroups, json, db);
                        }
                        JSONObject pageObj = json.optJSONObject("static_page");
                        JSONArray pagesArr = json.optJSONArray("static_pages");

                        SharedPreferences.Editor editor = ConferenceSync.this.context.getSharedPreferences("pages_" + MKApp.getInstance().getConfig().conferenceId, 0).edit();
                        // The page is cached under "staticpage_" or "groupstaticpage_" plus code
                        // and language, for example "groupstaticpage_5en". apply writes in the
                        // background.
                        editor.putString(((finalExtras) ? "group" : "") + "staticpage_" + code + MKApp.getInstance().getConfig().language, json.toString()).apply();

                        // The saved version is static_page's version or, for the group variant,
                        // the highest among that and every entry of static_pages: 2, with pages at
                        // 4 and 3, gives 4. It is written only when it is above the stored value.
                        // Both variants use the same key, so the group variant also moves the
                        // number that the plain request sends.
                        int newVersion = 0;
                        if (pageObj != null) {
                            newVersion = pageObj.optInt("version");
                        }
                        if (finalExtras && !AppUtils.isEmpty(pagesArr)) {
                            for (int i = 0; i < pagesArr.length(); i++) {
                                JSONObject pageObj2 = pagesArr.optJSONObject(i);
                                int newVersion2 = pageObj2.optInt("version");
                                if (newVersion < newVersion2) {
                                    newVersion = newVersion2;
                                }
                            }
                        }
                        String sf = "STATIC_PAGE_VERSION_2" + code;
                        if (!TextUtils.isEmpty(sf)) {
                            EncryptedPrefs itemsPrefs = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
                            int lastSavedVersion = itemsPrefs.getInt(sf + MKApp.getInstance().getConfig().language, 0);
                            if (newVersion > lastSavedVersion) {
                                itemsPrefs.putInt(sf + MKApp.getInstance().getConfig().language, newVersion);
                            }
                        }
                    } else {
                        // A successful code other than 200 carries nothing to cache and delivers
                        // null.
                        json = null;
                    }
                    deliverSuccess(callback, json);
                } else {
                    ConferenceSync.this.handleErrorResponse(response, json, callback, new StaticPageRetry(ConferenceSync.this, code, finalExtras, finalGroups, callback));
                }
            }
        });
        return call;
    }

    /**
     * Posts a new status for one question together with the device type and app version. On
     * success the reply body is delivered unchanged.
     */
    public void setQuestionStatus(int questionId, int status, ResultCallback<JSONObject> callback) {
        JSONObject jsonObject = new JSONObject();
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/agenda-item-question-status.json" + buildQueryParams();

        try {
            jsonObject.put("agendaItemQuestionId", questionId);
            jsonObject.put("status", status);
            jsonObject.put("device_type", "android");
            jsonObject.put("app_version", "1.23.16");
        } catch (JSONException e) {
        }

        Call call = postJson(url, jsonObject);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject jsonObject = readJson(response);
                if (response.isSuccessful()) {
                    deliverSuccess(callback, jsonObject);
                } else {
                    ConferenceSync.this.handleErrorResponse(response, jsonObject, callback, new QuestionStatusRetry(ConferenceSync.this, questionId, status, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
    }

    /**
     * Parses one address. It is also used for addresses nested in hotels, which pass a null
     * SyncVersions; the version is tracked only when one is given.
     */
    public final Address parseAddress(JSONObject jsonObject, SyncVersions syncVersions) {
        Address address = new Address();
        address.id = jsonObject.optInt("id");
        address.buildingNumber = AppUtils.optString(jsonObject, "building_nb");
        address.city = AppUtils.optString(jsonObject, "city");
        address.country = AppUtils.optString(jsonObject, "country");
        address.email = AppUtils.optString(jsonObject, "email");
        address.link = AppUtils.optString(jsonObject, "link");
        address.name = AppUtils.optString(jsonObject, "name");
        address.phone = AppUtils.optString(jsonObject, "phone");
        address.postalCode = AppUtils.optString(jsonObject, "postal_code");
        address.street = AppUtils.optString(jsonObject, "street");
        address.latitude = jsonObject.optDouble("latitude");
        address.longitude = jsonObject.optDouble("longitude");
        address.localNumber = AppUtils.optString(jsonObject, "local_nb");

        address.status = AppUtils.optString(jsonObject, "status");
        address.icon = AppUtils.optString(jsonObject, "icon");
        address.isMain = jsonObject.optBoolean("isMain") ? 1 : 0;

        // pinColor falls back to iconColor when empty and then gets a "#" if it has none: no
        // pinColor with iconColor "ff0000" gives "#ff0000".
        String pinColor = AppUtils.optString(jsonObject, "pinColor");
        if (TextUtils.isEmpty(pinColor)) {
            pinColor = AppUtils.optString(jsonObject, "iconColor");
        }
        address.pinColor = pinColor;
        address.oneLineAddress = AppUtils.optString(jsonObject, "oneLineAddress");
        if (!TextUtils.isEmpty(address.pinColor) && !address.pinColor.contains("#")) {
            address.pinColor = "#" + address.pinColor;
        }

        if (syncVersions != null) {
            int newVersion = jsonObject.optInt("version");
            if (syncVersions.maxVersion < newVersion) {
                syncVersions.maxVersion = newVersion;
            }
            syncVersions.versionKey = "ADDRESS_VERSION";
        }
        return address;
    }

    /**
     * Parses one photo. photoAlbum defaults to 0 when the key is missing, while album entries are
     * stored with -2 by parsePhotoAlbum.
     */
    public GalleryPhoto parsePhoto(JSONObject photoJson, SyncVersions syncVersions) {
        GalleryPhoto photo = new GalleryPhoto();
        photo.id = photoJson.optInt("id");
        photo.title = AppUtils.optString(photoJson, "title");
        photo.photo = AppUtils.optString(photoJson, "photo");
        photo.photoOriginal = AppUtils.optString(photoJson, "photoOriginal");
        photo.video = AppUtils.optString(photoJson, "video");
        photo.status = AppUtils.optString(photoJson, "status");
        photo.photoAlbum = photoJson.optInt("photoAlbum", 0);

        int newVersion = photoJson.optInt("version");
        if (syncVersions.maxVersion < newVersion) {
            syncVersions.maxVersion = newVersion;
        }
        syncVersions.versionKey = "PHOTOS_VERSION";
        return photo;
    }

    /**
     * Registers the user for an agenda item, sending the number of places asked for as
     * numberOfPlaces along with the device type and app version.
     */
    public void registerForAgendaItem(int agendaId, int participants, ResultCallback<? super JSONObject> callback) {
        JSONObject jsonObject = new JSONObject();
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/agenda-item/register.json" + buildQueryParams();

        try {
            jsonObject.put("agendaItem", agendaId);
            jsonObject.put("device_type", "android");
            jsonObject.put("app_version", "1.23.16");
            jsonObject.put("numberOfPlaces", participants);
        } catch (JSONException e) {
        }

        Call call = postJson(url, jsonObject);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject jsonObject = readJson(response);
                if (response.isSuccessful()) {
                    deliverSuccess(callback, jsonObject);
                } else {
                    ConferenceSync.this.handleErrorResponse(response, jsonObject, callback, new DeferredCall(ConferenceSync.this, agendaId, participants, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
    }

    public void sendFeedback(String message, String email, ResultCallback<JSONObject> callback) {
        JSONObject jsonObject = new JSONObject();

        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/feedback.json" + buildQueryParams();

        try {
            jsonObject.put("comment", message);
            // The email key is added only when non-empty, so an empty address is sent as no key at
            // all rather than as "".
            if (!TextUtils.isEmpty(email)) {
                jsonObject.put("email", email);
            }
            jsonObject.put("device_type", "android");
            jsonObject.put("app_version", "1.23.16");
        } catch (JSONException e) {
        }

        Call call = postJson(url, jsonObject);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject jsonObject = readJson(response);
                if (response.isSuccessful()) {
                    deliverSuccess(callback, jsonObject);
                } else {
                    ConferenceSync.this.handleErrorResponse(response, jsonObject, callback, new FeedbackRetry(ConferenceSync.this, message, email, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
    }

    /**
     * The QR body holds only the code. It leaves out the device_type and app_version fields that
     * the other posts add.
     */
    public void sendQrCode(String code, ResultCallback<JSONObject> callback) {
        JSONObject jsonObject = new JSONObject();

        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/qr-code/send.json" + buildQueryParams();

        try {
            jsonObject.put("code", code);
        } catch (JSONException e) {
        }

        Call call = postJson(url, jsonObject);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject jsonObject = readJson(response);
                if (response.isSuccessful()) {
                    deliverSuccess(callback, jsonObject);
                } else {
                    ConferenceSync.this.handleErrorResponse(response, jsonObject, callback, new DeferredSave(ConferenceSync.this, code, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
    }

    /**
     * Posts a question for one agenda item with the device type and app version. The reply body
     * goes to the callback unchanged.
     */
    public void askQuestion(int agendaId, String question1, ResultCallback<? super JSONObject> callback) {
        JSONObject jsonObject = new JSONObject();

        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/agenda-item-question.json" + buildQueryParams();

        try {
            jsonObject.put("agenda_item_id", agendaId);
            jsonObject.put("question", question1);
            jsonObject.put("device_type", "android");
            jsonObject.put("app_version", "1.23.16");
        } catch (JSONException e) {
        }

        Call call = postJson(url, jsonObject);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject jsonObject = readJson(response);
                if (response.isSuccessful()) {
                    deliverSuccess(callback, jsonObject);
                } else {
                    ConferenceSync.this.handleErrorResponse(response, jsonObject, callback, new AgendaQuestionRetry(ConferenceSync.this, agendaId, question1, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
    }

    public void rateAgendaItem(int agendaId, int rate, String message, ResultCallback<? super JSONObject> callback) {
        JSONObject jsonObject = new JSONObject();

        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/agenda-item-rate.json" + buildQueryParams();

        try {
            jsonObject.put("agenda_item_id", agendaId);
            jsonObject.put("rate", rate);
            jsonObject.put("device_type", "android");
            jsonObject.put("app_version", "1.23.16");
            // The comment is optional and is left out when empty, the same way sendFeedback treats
            // the email.
            if (!TextUtils.isEmpty(message)) {
                jsonObject.put("comment", message);
            }
        } catch (JSONException e) {
        }

        Call call = postJson(url, jsonObject);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject jsonObject = readJson(response);
                if (response.isSuccessful()) {
                    deliverSuccess(callback, jsonObject);
                } else {
                    ConferenceSync.this.handleErrorResponse(response, jsonObject, callback, new RateRetry(ConferenceSync.this, agendaId, rate, message, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
    }

    /**
     * Pulls every changed agenda-related section in one request and applies the sections in a
     * single transaction. Each non-empty section is saved or deleted item by item according to
     * status. The callback gets the reply, null when nothing relevant changed, or a failure when
     * the transaction rolled back.
     */
    public Call syncAgenda(JSONArray groups, ResultCallback<JSONObject> callback) {
        JSONObject jsonObject = new JSONObject();
        if (groups != null) {
            try {
                jsonObject.put("groups", toGroupIds(groups));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        // Twelve version numbers form the path in a fixed order; if every stored value were 0, the
        // path would be apiUrl/0/0/0/0/0/0/0/0/0/0/0/0/agenda-update.json. Nine of these keys are
        // passed back through storeVersion below. The survey, question and answer versions are not
        // written by this method.
        String url = config.apiUrl + "/" + Integer.toString(this.getConfigInt("AGENDA_CATEGORIES_VERSION")) + "/" + Integer.toString(this.getConfigInt("AGENDA_ITEMS_VERSION")) + "/" + Integer.toString(this.getConfigInt("SPEAKERS_CATEGORY_VERSION")) + "/" + Integer.toString(this.getConfigInt("SPEAKERS_VERSION")) + "/" + Integer.toString(this.getConfigInt("ROOMS_VERSION")) + "/" + Integer.toString(this.getConfigInt("MATERIALS_VERSION")) + "/" + Integer.toString(this.getConfigInt("PARTICIPANTS_VERSION")) + "/" + Integer.toString(this.getConfigInt("TAG_VERSION")) + "/" + Integer.toString(this.getConfigInt("SURVEY_VERSION")) + "/" + Integer.toString(this.getConfigInt("QUESTION_VERSION")) + "/" + Integer.toString(this.getConfigInt("ANSWER_VERSION")) + "/" + Integer.toString(this.getConfigInt("SPEAKERS_ROLE_VERSION")) + "/agenda-update.json" + this.buildQueryParams();

        Call call = postJson(url, jsonObject);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call param1Call, Response param1Response) {
                final JSONObject json = ConferenceSync.this.readJson(param1Response);
                if (param1Response.isSuccessful()) {
                    JSONObject object;
                    boolean agendaRolledBack = false;
                    if (param1Response.code() == 200) {
                        JSONArray jsonCategories = json.optJSONArray("agenda_categories");
                        JSONArray jsonItems = json.optJSONArray("agenda_items");
                        JSONArray jsonSpeakers = json.optJSONArray("speakers");
                        JSONArray jsonRoles = json.optJSONArray("speaker_roles");
                        JSONArray jsonRooms = json.optJSONArray("rooms");
                        JSONArray jsonSpeakerCategories = json.optJSONArray("speaker_categories");
                        JSONArray jsonMaterials = json.optJSONArray("material_items");
                        JSONArray jsonTags = json.optJSONArray("tags");
                        JSONArray jsonUsers = json.optJSONArray("users");
                        JSONArray jsonGroups = json.optJSONArray("groups");

                        JSONArray jsonMyItems = json.optJSONArray("myAgendaItems");

                        AppConfig appConfig = MKApp.getInstance().getAppConfig();
                        // The user's own agenda list is compared as text. A reply without it
                        // counts as "[]", and so does an empty stored value, so both being empty
                        // means no change. The stored copy is overwritten only when the reply
                        // holds the array.
                        String jsonMyItemsStr = jsonMyItems != null ? jsonMyItems.toString() : "[]";
                        String configMyItemsStr = appConfig.configStore.getString("myAgendaItems", "");
                        if (configMyItemsStr == null || configMyItemsStr.compareTo("") == 0) {
                            configMyItemsStr = "[]";
                        }
                        boolean changedMyAgendaItems = !TextUtils.equals(jsonMyItemsStr, configMyItemsStr);
                        if (jsonMyItems != null) {
                            String jsonStr = jsonMyItems.toString();
                            appConfig.configStore.putString("myAgendaItems", jsonStr);
                        }

                        // SurveySync saves the survey data from the same reply before the agenda
                        // transaction and outside it, so a rollback below does not undo it.
                        new SurveySync(ConferenceSync.this.context).saveSurveys(json);

                        // The static category cache is dropped before new categories are written,
                        // and it is refilled after the transaction.
                        if (!AppUtils.isEmpty(jsonCategories)) {
                            ConferenceDatabase.agendaCategories = null;
                        }

                        // The database is opened only when some section has content. A "groups"
                        // key counts even as an empty array, since it has to reach
                        // applyGroupFilter.
                        if (jsonGroups != null || !AppUtils.isEmpty(jsonCategories) || !AppUtils.isEmpty(jsonItems) || !AppUtils.isEmpty(jsonSpeakers) || !AppUtils.isEmpty(jsonRoles) || !AppUtils.isEmpty(jsonRooms) || !AppUtils.isEmpty(jsonSpeakerCategories) || !AppUtils.isEmpty(jsonMaterials) || !AppUtils.isEmpty(jsonTags) || !AppUtils.isEmpty(jsonUsers)) {
                            ConferenceDatabase db = MKApp.getInstance().getDatabase();

                            if (jsonGroups != null) {
                                // The group check uses the groups stored for the user, not the
                                // groups argument, and it runs before the transaction. It clears
                                // agenda items, which the transaction then refills from this
                                // reply; run afterwards, it would wipe the fresh items.
                                JSONArray currentGroups = UserApi.getGroupsArray();
                                ConferenceSync.applyGroupFilter(ConferenceSync.this.context, currentGroups, json, db);
                            }

                            SQLiteDatabase dbWriter = db.getWritableDatabase();
                            try {
                                // All sections share one transaction. Any exception, whether from
                                // a parser, a JSON read or a save, rolls back every section and
                                // sets agendaRolledBack, which turns the result into
                                // notifyFailure.
                                dbWriter.beginTransaction();
                                SyncVersions categoryVersions = new SyncVersions();
                                if (!AppUtils.isEmpty(jsonCategories)) {
                                    for (int i = 0; i < jsonCategories.length(); i++) {
                                        FilterItem category = ConferenceSync.parseAgendaCategory(ConferenceSync.this, jsonCategories.optJSONObject(i), categoryVersions);

                                        if (category.status.compareTo("d") == 0) {
                                            db.deleteAgendaCategory(category.id);
                                        } else {
                                            db.saveFilterItem(category);
                                        }
                                    }
                                }

                                SyncVersions itemVersions = new SyncVersions();
                                if (!AppUtils.isEmpty(jsonItems)) {
                                    for (int i = 0; i < jsonItems.length(); i++) {
                                        AgendaItem agendaItem = ConferenceSync.parseAgendaItem(ConferenceSync.this, jsonItems.optJSONObject(i), itemVersions);

                                        // The item's speaker links are removed in both branches,
                                        // then rebuilt for a kept item from its agendaItemSpeakers
                                        // text: [{"speakerId":4},{"speakerId":9}] gives links to
                                        // speakers 4 and 9. Text that is not a JSON array, or an
                                        // entry that is not an object, throws and rolls back the
                                        // whole agenda update.
                                        if (agendaItem.status.compareTo("d") == 0) {
                                            db.deleteAgendaItem(agendaItem.id);
                                            db.deleteAgendaItemSpeaker(agendaItem.id);
                                        } else {
                                            db.deleteAgendaItemSpeaker(agendaItem.id);
                                            db.saveAgendaItem(agendaItem);

                                            JSONArray speakers = new JSONArray(agendaItem.agendaItemSpeakers);
                                            for (int j = 0; j < speakers.length(); j++) {
                                                db.saveAgendaItemSpeaker(agendaItem.id, speakers.getJSONObject(j).optInt("speakerId"));
                                            }
                                        }
                                    }
                                }

                                SyncVersions roleVersions = new SyncVersions();
                                if (!AppUtils.isEmpty(jsonRoles)) {
                                    for (int i = 0; i < jsonRoles.length(); i++) {
                                        JSONObject jsonRole = jsonRoles.optJSONObject(i);
                                        SpeakerRole speakerRole = ConferenceSync.parseSpeakerRole(ConferenceSync.this, jsonRole, roleVersions);

                                        if (speakerRole.status.compareTo("d") == 0) {
                                            db.deleteSpeakerRole(speakerRole.id);
                                        } else {
                                            db.saveSpeakerRole(speakerRole);
                                        }
                                    }
                                }

                                SyncVersions speakerCategoryVersions = new SyncVersions();
                                if (!AppUtils.isEmpty(jsonSpeakerCategories)) {
                                    for (int i = 0; i < jsonSpeakerCategories.length(); i++) {
                                        JSONObject speakerCategory = jsonSpeakerCategories.optJSONObject(i);
                                        SpeakerCategory category = ConferenceSync.parseSpeakerCategory(ConferenceSync.this, speakerCategory, speakerCategoryVersions);

                                        if (category.status.compareTo("d") == 0) {
                                            db.deleteSpeakerCategory(category.id);
                                        } else {
                                            db.saveSpeakerCategory(category);
                                        }
                                    }
                                }

                                SyncVersions speakerVersions = new SyncVersions();
                                if (!AppUtils.isEmpty(jsonSpeakers)) {
                                    for (int i = 0; i < jsonSpeakers.length(); i++) {
                                        Speaker speaker = ConferenceSync.parseSpeaker(ConferenceSync.this, jsonSpeakers.optJSONObject(i), speakerVersions);

                                        // A deleted speaker loses its category links too. A kept
                                        // speaker has its links cleared and rebuilt from the
                                        // reply, so a category removed on the server also
                                        // disappears here.
                                        if (speaker.status.compareTo("d") == 0) {
                                            db.deleteSpeaker(speaker.id);
                                            db.deleteSpeakerToCategory(speaker.id);
                                        } else {
                                            db.saveSpeaker(speaker);
                                            db.deleteSpeakerToCategory(speaker.id);

                                            JSONArray categoriesArr = jsonSpeakers.optJSONObject(i).optJSONArray("speaker_categories");
                                            // A speaker without a "speaker_categories" array is
                                            // saved with no category links. If an element is not
                                            // numeric text, parseInt throws and the whole agenda
                                            // transaction rolls back.
                                            for (int j = 0; categoriesArr != null && j < categoriesArr.length(); j++) {
                                                String catIdStr = categoriesArr.optString(j);
                                                db.saveSpeakerToCategory(speaker.id, Integer.parseInt(catIdStr));
                                            }
                                        }
                                    }
                                }

                                SyncVersions roomVersions = new SyncVersions();
                                if (!AppUtils.isEmpty(jsonRooms)) {
                                    for (int i = 0; i < jsonRooms.length(); i++) {
                                        Room room = ConferenceSync.parseRoom(ConferenceSync.this, jsonRooms.optJSONObject(i), roomVersions);
                                        if (room.status.compareTo("d") == 0) {
                                            db.deleteRoom(room.id);
                                        } else {
                                            db.saveRoom(room);
                                        }
                                    }
                                }

                                SyncVersions materialVersions = new SyncVersions();
                                if (!AppUtils.isEmpty(jsonMaterials)) {
                                    for (int i = 0; i < jsonMaterials.length(); i++) {
                                        Material material = ConferenceSync.parseMaterial(ConferenceSync.this, jsonMaterials.optJSONObject(i), materialVersions);

                                        if (material.status.compareTo("d") == 0) {
                                            // A deleted material's downloaded file is removed from
                                            // storage right away. That deletion happens outside
                                            // the database and stays done even if the transaction
                                            // later rolls back.
                                            MaterialDownloader.getFile(ConferenceSync.this.context, material, "").delete();
                                            db.deleteMaterial(material.id);
                                        } else {
                                            db.saveMaterial(material);
                                        }
                                    }
                                }

                                SyncVersions tagVersions = new SyncVersions();
                                if (!AppUtils.isEmpty(jsonTags)) {
                                    for (int i = 0; i < jsonTags.length(); i++) {
                                        SelectableItem tag = ConferenceSync.parseTag(jsonTags.optJSONObject(i), tagVersions);
                                        if (tag.status.compareTo("d") == 0) {
                                            db.deleteTag(tag.id);
                                        } else {
                                            db.saveTag(tag);
                                        }
                                    }
                                }

                                SyncVersions userVersions = new SyncVersions();
                                if (!AppUtils.isEmpty(jsonUsers)) {
                                    // Users are handled last, after tags. loadTags runs on the
                                    // same connection inside this transaction, so it sees the tags
                                    // just saved from this reply when each participant's tag text
                                    // is built.
                                    ArrayList<SelectableItem> tags = db.loadTags();
                                    for (int i = 0; i < jsonUsers.length(); i++) {
                                        Participant participant = ConferenceSync.parseParticipant(jsonUsers.optJSONObject(i), tags, userVersions);
                                        if (participant.status.compareTo("d") != 0 && participant.isPublic != 0) {
                                            db.saveParticipant(participant);
                                        } else {
                                            db.deleteParticipant(participant.id);
                                        }
                                    }
                                }

                                // Versions are handed over only after every section has been
                                // applied and before the commit is marked; if any loop throws,
                                // none of these calls runs. A section whose array was empty passes
                                // a SyncVersions that no parser touched.
                                ConferenceSync.this.storeVersion(categoryVersions);
                                ConferenceSync.this.storeVersion(itemVersions);
                                ConferenceSync.this.storeVersion(speakerCategoryVersions);
                                ConferenceSync.this.storeVersion(roleVersions);
                                ConferenceSync.this.storeVersion(speakerVersions);
                                ConferenceSync.this.storeVersion(roomVersions);
                                ConferenceSync.this.storeVersion(tagVersions);
                                ConferenceSync.this.storeVersion(materialVersions);
                                ConferenceSync.this.storeVersion(userVersions);

                                dbWriter.setTransactionSuccessful();
                            } catch (Exception e) {
                                agendaRolledBack = true;
                            } finally {
                                dbWriter.endTransaction();
                            }

                            // These static caches are refreshed after endTransaction, whether it
                            // committed or rolled back, and only for the sections the reply
                            // contained.
                            if (!AppUtils.isEmpty(jsonCategories)) {
                                ConferenceDatabase.agendaCategories = db.loadAgendaCategories();
                            }

                            if (!AppUtils.isEmpty(jsonItems)) {
                                ConferenceDatabase.filterAgendaGroups(db.loadGroupIds());
                            }

                            if (!AppUtils.isEmpty(jsonTags)) {
                                db.reloadTags();
                            }
                        }

                        // Points listeners are notified on every 200 reply, even when nothing was
                        // saved or the transaction rolled back.
                        LocalBroadcastManager.getInstance(ConferenceSync.this.context).sendBroadcast(new Intent("ACTION_REFRESH_POINTS"));

                        // The reply counts as a change only through categories, items, speakers,
                        // rooms or the user's own list. A reply with only tags, users, roles,
                        // speaker categories or materials still yields null.
                        object = AppUtils.isEmpty(jsonCategories) && AppUtils.isEmpty(jsonItems) && AppUtils.isEmpty(jsonSpeakers)
                                && AppUtils.isEmpty(jsonRooms) && !changedMyAgendaItems ? null : json;
                    } else {
                        // A successful code other than 200 yields null and leaves storage
                        // untouched.
                        object = null;
                    }
                    // agendaRolledBack is set only for a 200 reply whose transaction threw. By
                    // then the points broadcast has already gone out.
                    if (agendaRolledBack) {
                        ConferenceSync.this.notifyFailure(callback);
                    } else {
                        deliverSuccess(callback, object);
                    }
                } else {
                    ConferenceSync.this.handleErrorResponse(param1Response, json, callback, new ArrayDispatchTask(ConferenceSync.this, groups, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
        return call;
    }

    /**
     * Fetches article categories and articles for the given groups and saves them together with
     * the user's votes. The callback gets the reply, or null when both arrays are empty.
     */
    public Call syncArticles(JSONArray groups, ResultCallback<JSONObject> callback) {
        JSONObject jsonObject = new JSONObject();
        if (groups != null) {
            try {
                jsonObject.put("groups", toGroupIds(groups));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String url;
        StringBuilder stringBuilder = new StringBuilder();
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        stringBuilder.append(config.apiUrl)
                .append("/")
                .append(Integer.toString(this.getConfigInt("ARTICLES_CATEGORIES_VERSION")))
                .append("/")
                .append(Integer.toString(this.getConfigInt("ARTICLES_VERSION")))
                .append("/articles-integrated.json")
                .append(this.buildQueryParams());
        url = stringBuilder.toString();

        Call call = postJson(url, jsonObject);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json = readJson(response);
                if (response.isSuccessful()) {
                    JSONObject retObj = null;
                    if (response.code() == 200) {
                        ConferenceDatabase db = MKApp.getInstance().getDatabase();
                        // The group check runs on every 200 reply and before the transaction. A
                        // group change clears the articles table, which the transaction then
                        // refills.
                        ConferenceSync.applyGroupFilter(ConferenceSync.this.context, groups, json, db);

                        // The user's votes are stored as array text under "myVotes" outside the
                        // transaction, so they are kept even when saving the articles fails.
                        JSONArray myVotesArr = json.optJSONArray("my_votes");
                        if (myVotesArr != null) {
                            AppConfig appConfig = MKApp.getInstance().getAppConfig();
                            String jsonMyVotes = myVotesArr.toString();
                            appConfig.configStore.putString("myVotes", jsonMyVotes);
                        }

                        JSONArray categoriesArr = json.optJSONArray("article_categories");
                        JSONArray articlesArr = json.optJSONArray("articles");

                        if (!AppUtils.isEmpty(categoriesArr) || !AppUtils.isEmpty(articlesArr)) {
                            try {
                                db.getWritableDatabase().beginTransaction();

                                SyncVersions categoryVersions = new SyncVersions();

                                if (!AppUtils.isEmpty(categoriesArr)) {
                                    for (int i = 0; i < categoriesArr.length(); i++) {
                                        ArticleCategory category = ConferenceSync.parseArticleCategory(ConferenceSync.this, categoriesArr.optJSONObject(i), categoryVersions);
                                        if (category.status.compareTo("d") == 0) {
                                            db.deleteArticleCategory(category.id);
                                        } else {
                                            db.saveArticleCategory(category);
                                        }
                                    }
                                }

                                SyncVersions articleVersions = new SyncVersions();
                                if (!AppUtils.isEmpty(articlesArr)) {
                                    for (int i = 0; i < articlesArr.length(); i++) {
                                        JSONObject articleObj = articlesArr.optJSONObject(i);
                                        Article article = ConferenceSync.parseArticle(ConferenceSync.this, articleObj, articleVersions);
                                        if (article.status.compareTo("d") == 0) {
                                            db.deleteArticle(article.id);
                                        } else {
                                            db.saveArticle(article);
                                        }
                                    }
                                }
                                storeVersion(categoryVersions);
                                storeVersion(articleVersions);

                                db.getWritableDatabase().setTransactionSuccessful();
                            } catch (Exception e) {
                                // The return inside this catch still runs the finally block.
                                // notifyFailure is called first, then endTransaction rolls back
                                // because setTransactionSuccessful was never reached, and
                                // deliverSuccess is skipped.
                                ConferenceSync.this.notifyFailure(callback);
                                return;
                            } finally {
                                db.getWritableDatabase().endTransaction();
                            }
                        }
                        // The result is null when both arrays are empty, even if votes or groups
                        // changed.
                        retObj = AppUtils.isEmpty(categoriesArr) && AppUtils.isEmpty(articlesArr) ? null : json;
                    }
                    deliverSuccess(callback, retObj);
                } else {
                    ConferenceSync.this.handleErrorResponse(response, json, callback, new ExtrasDispatchTask(ConferenceSync.this, groups, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
        return call;
    }

    /**
     * Fetches the conference record and its addresses with GET and saves them in one transaction.
     * It then refreshes the static conference cache and stores the conference version. Every
     * successful reply also records the time of the refresh.
     */
    public Call syncConference(ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/" + getConfigInt("CONFERENCE_VERSION") + "/" + getConfigInt("ADDRESS_VERSION") + "/conference-with-addresses.json" + buildQueryParams();
        Call call = get(url);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response resp) {
                JSONObject json = readJson(resp);
                if (resp.isSuccessful()) {
                    JSONObject conferenceObj = json.optJSONObject("conference");
                    JSONArray addressArr = json.optJSONArray("addresses");
                    JSONObject retObj = null;

                    // Either key on its own is enough to continue. A reply with neither key
                    // delivers null without touching storage.
                    if (conferenceObj != null || addressArr != null) {
                        int newVersion;
                        String versionKey;
                        ConferenceInfo conferenceInfo;

                        if (conferenceObj == null) {
                            newVersion = 0;
                            conferenceInfo = null;
                            versionKey = null;
                        } else {
                            conferenceInfo = new ConferenceInfo();
                            // The conference is always saved with id 1, so each reply writes to
                            // the same id.
                            conferenceInfo.id = 1;
                            conferenceInfo.name = AppUtils.optString(conferenceObj, "name");
                            conferenceInfo.descriptionText = AppUtils.optString(conferenceObj, "description");
                            conferenceInfo.link = AppUtils.optString(conferenceObj, "link");
                            conferenceInfo.startDate = AppUtils.optString(conferenceObj, "startDate");
                            conferenceInfo.endDate = AppUtils.optString(conferenceObj, "endDate");
                            conferenceInfo.socialFacebook = AppUtils.optString(conferenceObj, "socialFacebook");
                            conferenceInfo.socialGoogle = AppUtils.optString(conferenceObj, "socialGoogle");
                            conferenceInfo.socialTwitter = AppUtils.optString(conferenceObj, "socialTwitter");
                            conferenceInfo.socialLinkedIn = AppUtils.optString(conferenceObj, "socialLinkedIn");
                            conferenceInfo.socialEmail = AppUtils.optString(conferenceObj, "socialEmail");
                            conferenceInfo.socialYouTube = AppUtils.optString(conferenceObj, "socialYouTube");
                            conferenceInfo.socialInstagram = AppUtils.optString(conferenceObj, "socialInstagram");
                            conferenceInfo.activitiesDescription = AppUtils.optString(conferenceObj, "activitiesDescription");
                            conferenceInfo.productsDescription = AppUtils.optString(conferenceObj, "productsDescription");
                            conferenceInfo.hotelMatchingDescription = AppUtils.optString(conferenceObj, "hotelMatchingDescription");
                            conferenceInfo.photo = AppUtils.optString(conferenceObj, "photo");
                            AppUtils.optString(conferenceObj, "status");
                            newVersion = conferenceObj.optInt("version");
                            // A negative or missing version is clamped to 0. Since a write needs a
                            // value above the stored one, 0 is never written over a stored value
                            // of 0 or more.
                            if (newVersion <= 0) {
                                newVersion = 0;
                            }
                            versionKey = "CONFERENCE_VERSION";
                        }

                        // With no conference and no address there is nothing to save. json becomes
                        // null, which is what the callback receives, and versionKey is already
                        // null, so no version is stored.
                        if (conferenceInfo == null && (addressArr == null || addressArr.length() <= 0)) {
                            json = null;
                        } else {
                            ConferenceDatabase db = MKApp.getInstance().getDatabase();
                            try {
                                db.getWritableDatabase().beginTransaction();

                                SyncVersions syncVersions = new SyncVersions();

                                if (!AppUtils.isEmpty(addressArr)) {
                                    for (int i = 0, length = addressArr.length(); i < length; i++) {
                                        JSONObject addressJsonObj = addressArr.optJSONObject(i);
                                        Address address = ConferenceSync.this.parseAddress(addressJsonObj, syncVersions);

                                        // Addresses are deleted by passing the whole parsed object
                                        // rather than only its id.
                                        if (address.status.compareTo("d") == 0) {
                                            db.deleteAddress(address);
                                        } else {
                                            db.saveAddress(address);
                                        }
                                    }
                                }

                                if (conferenceInfo != null) {
                                    db.saveConference(conferenceInfo);
                                }

                                // The conference is read back inside the transaction, which sees
                                // its own uncommitted writes. It is then published through the
                                // static ConferenceDatabase.conference with its addresses
                                // attached.
                                ConferenceInfo conference = db.loadConference();
                                ConferenceDatabase.conference = conference;
                                if (conference != null) {
                                    conference.addresses = db.loadAddresses();
                                }

                                db.getWritableDatabase().setTransactionSuccessful();

                                // storeVersion covers ADDRESS_VERSION here; the conference version
                                // is written separately below.
                                storeVersion(syncVersions);
                            } catch (Exception e) {
                                versionKey = null;
                            } finally {
                                db.getWritableDatabase().endTransaction();
                            }
                        }

                        // Written outside the transaction and after it. A failed database write
                        // clears versionKey above, so the conference version does not advance.
                        if (!TextUtils.isEmpty(versionKey)) {
                            EncryptedPrefs itemsPrefs = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
                            int lastSavedVersion = itemsPrefs.getInt(versionKey + MKApp.getInstance().getConfig().language, 0);
                            if (newVersion > lastSavedVersion) {
                                itemsPrefs.putInt(versionKey + MKApp.getInstance().getConfig().language, newVersion);
                            }
                        }
                        retObj = json;
                    }

                    AppConfig appConfig = MKApp.getInstance().getAppConfig();
                    if (appConfig != null) {
                        // The refresh time, in milliseconds, is saved on every successful reply,
                        // including one with nothing new.
                        appConfig.configStore.putLong("refreshConferenceData", System.currentTimeMillis());
                    }

                    deliverSuccess(callback, retObj);
                } else {
                    ConferenceSync.this.handleErrorResponse(resp, json, callback, new ProfileDispatchTask(ConferenceSync.this, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
        return call;
    }

    /**
     * Fetches contact persons for the given groups and saves or deletes them in one transaction.
     * The callback gets the reply, or null when the array is empty or the code was not 200.
     */
    public Call syncContacts(JSONArray groups, ResultCallback<JSONObject> callback) {
        JSONObject jsonObject = new JSONObject();
        if (groups != null) {
            try {
                jsonObject.put("groups", toGroupIds(groups));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String url;
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        url = config.apiUrl + "/" + getConfigInt("CONTACT_VERSION") + "/contact-persons.json" + buildQueryParams();

        Call call = postJson(url, jsonObject);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response resp) {
                JSONObject json = readJson(resp);
                if (resp.isSuccessful()) {
                    JSONObject retObj = null;
                    if (resp.code() == 200) {
                        ConferenceDatabase db = MKApp.getInstance().getDatabase();
                        // The group check runs before the transaction on every 200 reply, since a
                        // group change clears the contacts that the transaction then refills.
                        ConferenceSync.applyGroupFilter(ConferenceSync.this.context, groups, json, db);

                        try {
                            db.getWritableDatabase().beginTransaction();
                            JSONArray contacts = json.optJSONArray("contact_persons");
                            SyncVersions syncVersions = new SyncVersions();

                            if (contacts != null) {
                                for (int i = 0; i < contacts.length(); i++) {
                                    final Contact contact = ConferenceSync.parseContact(ConferenceSync.this, contacts.optJSONObject(i), syncVersions);
                                    if (contact.status.compareTo("d") == 0) {
                                        db.deleteContact(contact.id);
                                    } else {
                                        db.saveContact(contact);
                                    }
                                }
                            }

                            // An empty reply still hands over its version and commits; only the
                            // value passed to the callback becomes null.
                            if (AppUtils.isEmpty(contacts)) {
                                json = null;
                            }
                            storeVersion(syncVersions);

                            db.getWritableDatabase().setTransactionSuccessful();
                        } catch (Exception e) {
                            ConferenceSync.this.notifyFailure(callback);
                            return;
                        } finally {
                            db.getWritableDatabase().endTransaction();
                        }
                        retObj = json;
                    }
                    deliverSuccess(callback, retObj);
                } else {
                    ConferenceSync.this.handleErrorResponse(resp, json, callback, new EntryDispatchTask(ConferenceSync.this, groups, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
        return call;
    }

    /**
     * Fetches hotels for the given groups. The group check and the transaction run only when the
     * reply holds hotels.
     */
    public Call syncHotels(JSONArray groups, ResultCallback<JSONObject> callback) {
        JSONObject jsonObject = new JSONObject();
        if (groups != null) {
            try {
                jsonObject.put("groups", toGroupIds(groups));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String url;
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        url = config.apiUrl + "/" + getConfigInt("HOTELS_VERSION") + "/hotels.json" + buildQueryParams();

        Call call = postJson(url, jsonObject);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response resp) {
                JSONObject json = readJson(resp);
                if (resp.isSuccessful()) {
                    JSONObject retObj = null;
                    if (resp.code() == 200) {
                        JSONArray items = json.optJSONArray("hotels");
                        if (!AppUtils.isEmpty(items)) {
                            ConferenceDatabase db = MKApp.getInstance().getDatabase();
                            // Here the group check depends on hotels being present, so a 200 reply
                            // with groups but no hotels skips it.
                            ConferenceSync.applyGroupFilter(ConferenceSync.this.context, groups, json, db);

                            try {
                                db.getWritableDatabase().beginTransaction();
                                SyncVersions syncVersions = new SyncVersions();

                                for (int i = 0; i < items.length(); i++) {
                                    Hotel hotel = ConferenceSync.parseHotel(ConferenceSync.this, items.optJSONObject(i), syncVersions);

                                    if (hotel.status.compareTo("d") == 0) {
                                        db.deleteHotel(hotel.id);
                                    } else {
                                        db.saveHotel(hotel);
                                    }
                                }
                                storeVersion(syncVersions);

                                db.getWritableDatabase().setTransactionSuccessful();
                            } catch (Exception e) {
                                ConferenceSync.this.notifyFailure(callback);
                                return;
                            } finally {
                                db.getWritableDatabase().endTransaction();
                            }
                        } else {
                            json = null;
                        }
                        retObj = json;
                    }
                    deliverSuccess(callback, retObj);
                } else {
                    ConferenceSync.this.handleErrorResponse(resp, json, callback, new ArrayProcessTask(ConferenceSync.this, groups, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
        return call;
    }

    /**
     * Fetches floor plans with GET; no groups are involved. Each plan is saved or deleted by
     * status, and MAP_PLAN_VERSION is tracked through storeVersion.
     */
    public Call syncFloorPlans(ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        StringBuilder sb = new StringBuilder();
        sb.append(config.apiUrl)
                .append("/")
                .append(Integer.toString(getConfigInt("MAP_PLAN_VERSION")))
                .append("/floor-plans.json")
                .append(buildQueryParams());
        String url = sb.toString();
        Call call = get(url);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response resp) {
                JSONObject json = readJson(resp);
                if (resp.isSuccessful()) {
                    JSONObject retObj = null;
                    if (resp.code() == 200) {
                        JSONArray items = json.optJSONArray("floor_plan_items");
                        if (!AppUtils.isEmpty(items)) {
                            ConferenceDatabase db = MKApp.getInstance().getDatabase();
                            try {
                                db.getWritableDatabase().beginTransaction();
                                SyncVersions syncVersions = new SyncVersions();

                                for (int i = 0; i < items.length(); i++) {
                                    MapPlan mapPlan = ConferenceSync.parseMapPlan(ConferenceSync.this, items.optJSONObject(i), syncVersions);

                                    if (mapPlan.status.compareTo("d") == 0) {
                                        db.deleteMapPlan(mapPlan.id);
                                    } else {
                                        db.saveMapPlan(mapPlan);
                                    }
                                }

                                storeVersion(syncVersions);

                                db.getWritableDatabase().setTransactionSuccessful();
                            } catch (Exception e) {
                                ConferenceSync.this.notifyFailure(callback);
                                return;
                            } finally {
                                db.getWritableDatabase().endTransaction();
                            }
                        } else {
                            json = null;
                        }
                        retObj = json;
                    }
                    deliverSuccess(callback, retObj);
                } else {
                    ConferenceSync.this.handleErrorResponse(resp, json, callback, new DeferredCallbackTask(ConferenceSync.this, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
        return call;
    }

    /**
     * Fetches materials for the given groups. Unlike the hotel and floor-plan syncs, it tests the
     * array for null rather than emptiness, so an empty array still runs the group check and hands
     * over a version. A 200 reply is always delivered as it is, with or without items.
     */
    public Call syncMaterials(JSONArray groups, ResultCallback<JSONObject> callback) {
        String url;
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        url = config.apiUrl + "/" + getConfigInt("MATERIALS_VERSION") + "/materials.json" + buildQueryParams();

        JSONObject jsonObject = new JSONObject();
        if (groups != null) {
            try {
                jsonObject.put("groups", toGroupIds(groups));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Call call = postJson(url, jsonObject);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response resp) {
                JSONObject json = readJson(resp);
                if (resp.isSuccessful()) {
                    if (resp.code() == 200) {
                        JSONArray items = json.optJSONArray("material_items");
                        if (items != null) {
                            ConferenceDatabase db = MKApp.getInstance().getDatabase();
                            ConferenceSync.applyGroupFilter(ConferenceSync.this.context, groups, json, db);

                            try {
                                db.getWritableDatabase().beginTransaction();
                                SyncVersions syncVersions = new SyncVersions();

                                for (int i = 0; i < items.length(); i++) {
                                    Material material = ConferenceSync.parseMaterial(ConferenceSync.this, items.optJSONObject(i), syncVersions);

                                    if (material.status.compareTo("d") == 0) {
                                        db.deleteMaterial(material.id);
                                    } else {
                                        db.saveMaterial(material);
                                    }
                                }
                                storeVersion(syncVersions);

                                db.getWritableDatabase().setTransactionSuccessful();
                            } catch (Exception e) {
                                ConferenceSync.this.notifyFailure(callback);
                                return;
                            } finally {
                                db.getWritableDatabase().endTransaction();
                            }
                        }
                    } else {
                        json = null;
                    }
                    deliverSuccess(callback, json);
                } else {
                    ConferenceSync.this.handleErrorResponse(resp, json, callback, new ArrayLoadTask(ConferenceSync.this, groups, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
        return call;
    }

    /**
     * Fetches notifications and their tags for the given groups in one request and saves both in
     * one transaction. The callback gets null when both arrays are empty or the code was not 200.
     */
    public Call syncNotifications(JSONArray groups, ResultCallback<JSONObject> callback) {
        JSONObject jsonObject = new JSONObject();
        if (groups != null) {
            try {
                jsonObject.put("groups", toGroupIds(groups));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String url;
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        url = config.apiUrl + "/" + this.getConfigInt("NOTIFICATIONS_VERSION") + "/" + this.getConfigInt("NOTIFICATIONS_TAGS_VERSION") + "/notifications-integrated.json" + this.buildQueryParams();

        Call call = postJson(url, jsonObject);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response resp) {
                JSONObject json = readJson(resp);
                if (resp.isSuccessful()) {
                    JSONObject retObj = null;
                    if (resp.code() == 200) {
                        JSONArray notificationsArr = json.optJSONArray("notification_items");
                        JSONArray tagsArr = json.optJSONArray("notification_tags");

                        if (AppUtils.isEmpty(notificationsArr) && AppUtils.isEmpty(tagsArr)) {
                            json = null;
                        } else {
                            ConferenceDatabase db = MKApp.getInstance().getDatabase();
                            ConferenceSync.applyGroupFilter(ConferenceSync.this.context, groups, json, db);

                            try {
                                db.getWritableDatabase().beginTransaction();

                                SyncVersions notificationVersions = new SyncVersions();

                                if (!AppUtils.isEmpty(notificationsArr)) {
                                    for (int i = 0; i < notificationsArr.length(); i++) {
                                        Notification2 notification = ConferenceSync.parseNotification(ConferenceSync.this, notificationsArr.optJSONObject(i), notificationVersions);
                                        if (notification.status.compareTo("d") == 0) {
                                            db.deleteNotification(notification.id);
                                        } else {
                                            db.saveNotification(notification);
                                        }
                                    }
                                }

                                SyncVersions tagVersions = new SyncVersions();
                                if (!AppUtils.isEmpty(tagsArr)) {
                                    for (int i = 0; i < tagsArr.length(); i++) {
                                        ConferenceItem tag = ConferenceSync.parseNotificationTag(ConferenceSync.this, tagsArr.optJSONObject(i), tagVersions);

                                        if (tag.status.compareTo("d") == 0) {
                                            db.deleteNotificationTag(tag.id);
                                        } else {
                                            db.saveNotificationTag(tag);
                                        }
                                    }
                                }

                                // A section's version is handed over only when its array had
                                // content, so an empty section never passes an untouched
                                // SyncVersions to storeVersion.
                                if (!AppUtils.isEmpty(notificationsArr)) {
                                    storeVersion(notificationVersions);
                                }

                                if (!AppUtils.isEmpty(tagsArr)) {
                                    storeVersion(tagVersions);
                                }

                                db.getWritableDatabase().setTransactionSuccessful();
                            } catch (Exception e) {
                                ConferenceSync.this.notifyFailure(callback);
                                return;
                            } finally {
                                db.getWritableDatabase().endTransaction();
                            }
                        }
                        retObj = json;
                    }

                    deliverSuccess(callback, retObj);
                } else {
                    ConferenceSync.this.handleErrorResponse(resp, json, callback, new ArrayCallTask(ConferenceSync.this, groups, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
        return call;
    }

    /**
     * Fetches tags and participants with GET and passes them to syncTags and then syncUsers. This
     * order means participants' tag text is built with the tags from this same reply. Both methods
     * swallow their own failures, so a 200 reply always ends in deliverSuccess.
     */
    public Call syncParticipants(ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/" + getConfigInt("PARTICIPANTS_VERSION") + "/" + getConfigInt("TAG_VERSION") + "/participants-integrated.json" + buildQueryParams();
        Call call = get(url);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response resp) {
                JSONObject json = readJson(resp);
                if (resp.isSuccessful()) {
                    JSONObject retObj = null;
                    if (resp.code() == 200) {
                        JSONArray tagsArr = json.optJSONArray("tags");
                        syncTags(ConferenceSync.this, tagsArr);

                        JSONArray usersArr = json.optJSONArray("users");
                        syncUsers(ConferenceSync.this, usersArr);

                        // The result is null when both arrays are empty, whether or not the saves
                        // inside syncTags and syncUsers committed.
                        retObj = AppUtils.isEmpty(tagsArr) && AppUtils.isEmpty(usersArr) ? null : json;
                    }
                    deliverSuccess(callback, retObj);
                } else {
                    ConferenceSync.this.handleErrorResponse(resp, json, callback, new DeferredRefreshTask2(ConferenceSync.this, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
        return call;
    }

    /**
     * Fetches partner types and partners with GET and saves both in one transaction. Here any
     * successful code is treated as data, with no test for 200.
     */
    public Call syncPartners(ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/" + getConfigInt("PARTNER_TYPES_VERSION") + "/" + getConfigInt("PARTNERS_VERSION") + "/partners-integrated.json" + buildQueryParams();
        Call call = get(url);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response resp) {
                JSONObject json = readJson(resp);
                if (resp.isSuccessful()) {
                    JSONArray partnerTypesArr = json.optJSONArray("partner_types");
                    JSONArray partnersArr = json.optJSONArray("partners");
                    if (AppUtils.isEmpty(partnerTypesArr) && AppUtils.isEmpty(partnersArr)) {
                        json = null;
                    } else {
                        ConferenceDatabase db = MKApp.getInstance().getDatabase();
                        SyncVersions typeVersions = new SyncVersions();
                        try {
                            db.getWritableDatabase().beginTransaction();
                            // Types are applied before partners. Partner versions are handed over
                            // only when partners were present, while the type SyncVersions is
                            // passed to storeVersion in every case, touched or not.
                            if (!AppUtils.isEmpty(partnerTypesArr)) {
                                for (int i = 0; i < partnerTypesArr.length(); i++) {
                                    PartnerType partnerType = ConferenceSync.parsePartnerType(ConferenceSync.this, partnerTypesArr.optJSONObject(i), typeVersions);

                                    if (partnerType.status.compareTo("d") == 0) {
                                        db.deletePartnerType(partnerType.id);
                                    } else {
                                        db.savePartnerType(partnerType);
                                    }
                                }
                            }

                            if (!AppUtils.isEmpty(partnersArr)) {
                                SyncVersions syncVersions = new SyncVersions();
                                for (int i = 0; i < partnersArr.length(); i++) {
                                    Partner partner = ConferenceSync.parsePartner(ConferenceSync.this, partnersArr.optJSONObject(i), syncVersions);

                                    if (partner.status.compareTo("d") == 0) {
                                        db.deletePartner(partner.id);
                                    } else {
                                        db.savePartner(partner);
                                    }
                                }
                                storeVersion(syncVersions);
                            }

                            storeVersion(typeVersions);
                            db.getWritableDatabase().setTransactionSuccessful();
                        } catch (Exception e) {
                            ConferenceSync.this.notifyFailure(callback);
                            return;
                        } finally {
                            db.getWritableDatabase().endTransaction();
                        }
                    }
                    deliverSuccess(callback, json);
                } else {
                    ConferenceSync.this.handleErrorResponse(resp, json, callback, new DeferredRefreshTask(ConferenceSync.this, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
        return call;
    }

    /**
     * Fetches photos and albums with GET and saves both in one transaction. The callback gets null
     * when both arrays are empty or the code was not 200.
     */
    public Call syncPhotos(ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/" + getConfigInt("PHOTOS_VERSION") + "/" + getConfigInt("PHOTOS_ALBUM_VERSION") + "/photos-integrated.json" + buildQueryParams();
        Call call = get(url);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response resp) {
                JSONObject json = readJson(resp);
                if (resp.isSuccessful()) {
                    JSONObject retObj = null;
                    if (resp.code() == 200) {
                        ConferenceDatabase db = MKApp.getInstance().getDatabase();
                        try {
                            db.getWritableDatabase().beginTransaction();
                            JSONArray photosArr = json.optJSONArray("photo_items");
                            SyncVersions syncVersions = new SyncVersions();
                            if (photosArr != null) {
                                for (int i = 0; i < photosArr.length(); i++) {
                                    GalleryPhoto photo = ConferenceSync.this.parsePhoto(photosArr.optJSONObject(i), syncVersions);

                                    if (photo.status.compareTo("d") == 0) {
                                        db.deletePhoto(photo.id);
                                    } else {
                                        db.savePhoto(photo);
                                    }
                                }
                            }

                            JSONArray albumsArr = json.optJSONArray("photo_albums");
                            SyncVersions albumVersions = new SyncVersions();
                            if (albumsArr != null) {
                                for (int i = 0; i < albumsArr.length(); i++) {
                                    // Albums go through savePhoto and deletePhoto just like
                                    // photos. They are told apart by the album marker that
                                    // parsePhotoAlbum sets.
                                    GalleryPhoto album = ConferenceSync.parsePhotoAlbum(ConferenceSync.this, albumsArr.optJSONObject(i), albumVersions);

                                    if (album.status.compareTo("d") == 0) {
                                        db.deletePhoto(album.id);
                                    } else {
                                        db.savePhoto(album);
                                    }
                                }
                            }

                            storeVersion(syncVersions);
                            storeVersion(albumVersions);

                            db.getWritableDatabase().setTransactionSuccessful();

                            // Null is only set when the transaction body finished; after an
                            // exception the caller gets an error.
                            if (AppUtils.isEmpty(photosArr) && AppUtils.isEmpty(albumsArr)) {
                                json = null;
                            }
                        } catch (Exception e) {
                            ConferenceSync.this.notifyFailure(callback);
                            return;
                        } finally {
                            db.getWritableDatabase().endTransaction();
                        }
                        retObj = json;
                    }
                    deliverSuccess(callback, retObj);
                } else {
                    ConferenceSync.this.handleErrorResponse(resp, json, callback, new LoadTask(ConferenceSync.this, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
        return call;
    }

    /**
     * Fetches the privacy policy with GET and keeps its text in the app config store rather than
     * the database. The version is saved before the text, with no transaction. The whole reply
     * goes to the callback whether or not it held a policy.
     */
    public void syncPrivacyPolicy(ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/" + getConfigInt("PRIVACY_POLICY_VERSION") + "/privacy-policy.json" + buildQueryParams();
        Call call = get(url);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response resp) {
                JSONObject json = readJson(resp);
                if (resp.isSuccessful()) {
                    JSONObject privacyPolicyJson = json.optJSONObject("privacy_policy");
                    if (privacyPolicyJson != null) {
                        String privacyPolicy = AppUtils.optString(privacyPolicyJson, "policy");
                        String privacyPolicyStatus = AppUtils.optString(privacyPolicyJson, "status");
                        int newVersion = privacyPolicyJson.optInt("version");

                        String versionKey = "PRIVACY_POLICY_VERSION";
                        if (!TextUtils.isEmpty(versionKey)) {
                            EncryptedPrefs itemsPrefs = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
                            // The version is written only when it is higher: a reply at 4 over a
                            // stored 3 writes 4, while a reply at 2 leaves 3. The key is
                            // PRIVACY_POLICY_VERSION plus the language, in the event's config
                            // file.
                            int lastSavedVersion = itemsPrefs.getInt(versionKey + MKApp.getInstance().getConfig().language, 0);
                            if (newVersion > lastSavedVersion) {
                                itemsPrefs.putInt(versionKey + MKApp.getInstance().getConfig().language, newVersion);
                            }
                        }

                        AppConfig appConfig = MKApp.getInstance().getAppConfig();
                        // Status "d" blanks the stored policy. With any other status, an empty
                        // text leaves the stored policy as it was.
                        if (privacyPolicyStatus.compareTo("d") == 0) {
                            appConfig.configStore.putString("PrivacyPolicy", "");
                        } else if (!TextUtils.isEmpty(privacyPolicy)) {
                            appConfig.configStore.putString("PrivacyPolicy", privacyPolicy);
                        }
                    }
                    deliverSuccess(callback, json);
                } else {
                    ConferenceSync.this.handleErrorResponse(resp, json, callback, new DeferredClearTask(ConferenceSync.this, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
    }

    /**
     * Fetches the terms of use with GET and stores them in the app config store under
     * "Regulations". It uses TERMS_VERSION and follows the same version and status rules as
     * syncPrivacyPolicy.
     */
    public void syncTerms(ResultCallback<JSONObject> callback) {
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/" + getConfigInt("TERMS_VERSION") + "/terms-of-use.json" + buildQueryParams();
        Call call = get(url);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response resp) {
                JSONObject json = readJson(resp);
                if (resp.isSuccessful()) {
                    JSONObject jsonObject = json.optJSONObject("privacy_policy");
                    if (jsonObject != null) {
                        String termsStatus = AppUtils.optString(jsonObject, "status");
                        String terms = AppUtils.optString(jsonObject, "terms");
                        int newVersion = jsonObject.optInt("version");
                        String versionKey = "TERMS_VERSION";

                        if (!TextUtils.isEmpty(versionKey)) {
                            EncryptedPrefs itemsPrefs = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
                            int lastSavedVersion = itemsPrefs.getInt(versionKey + MKApp.getInstance().getConfig().language, 0);
                            if (newVersion > lastSavedVersion) {
                                itemsPrefs.putInt(versionKey + MKApp.getInstance().getConfig().language, newVersion);
                            }
                        }

                        AppConfig appConfig = MKApp.getInstance().getAppConfig();
                        // A deleted status blanks "Regulations". Empty terms with any other status
                        // keep the stored text.
                        if (termsStatus.compareTo("d") == 0) {
                            appConfig.configStore.putString("Regulations", "");
                        } else if (!TextUtils.isEmpty(terms)) {
                            appConfig.configStore.putString("Regulations", terms);
                        }
                    }
                    deliverSuccess(callback, json);
                } else {
                    ConferenceSync.this.handleErrorResponse(resp, json, callback, new TermsRetry(ConferenceSync.this, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
    }

    /**
     * Fetches streams for the given groups and maps the reply onto StreamList with Gson instead of
     * reading fields by hand. The highest stream version is computed inline and saved directly.
     * The reply is delivered whether or not it held streams.
     */
    public Call syncStreams(JSONArray groups, ResultCallback<JSONObject> callback) {
        JSONObject jsonObject = new JSONObject();
        if (groups != null) {
            try {
                jsonObject.put("groups", toGroupIds(groups));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String url;
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        url = config.apiUrl + "/" + getConfigInt("STREAM_VERSION") + "/streams.json" + buildQueryParams();

        Call call = postJson(url, jsonObject);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response resp) {
                JSONObject json = readJson(resp);
                if (resp.isSuccessful()) {
                    // Gson reads the whole reply text into StreamList. A reply without streams
                    // leaves the list null or empty, which skips the group check and the database.
                    StreamList list = new Gson().fromJson(json.toString(), StreamList.class);
                    if (list.getStreams() != null && list.getStreams().size() > 0) {
                        ConferenceDatabase db = MKApp.getInstance().getDatabase();
                        ConferenceSync.applyGroupFilter(ConferenceSync.this.context, groups, json, db);
                        try {
                            db.getWritableDatabase().beginTransaction();
                            int newVersion = 0;
                            // Stream versions 4, 9 and 6 give 9. With 7 stored, 9 is written; with
                            // 12 stored, nothing changes. That write happens inside the try,
                            // before the commit is marked.
                            for (int i = 0, size = list.getStreams().size(); i < size; i++) {
                                Stream stream = list.getStreams().get(i);
                                if (newVersion < stream.getVersion()) {
                                    newVersion = stream.getVersion();
                                }
                                if (TextUtils.equals(stream.getStatus(), "d")) {
                                    db.deleteStream(stream.getId());
                                } else {
                                    db.saveStream(stream);
                                }
                            }

                            String versionKey = "STREAM_VERSION";
                            if (!TextUtils.isEmpty(versionKey)) {
                                EncryptedPrefs itemsPrefs = new EncryptedPrefs("config_" + MKApp.getInstance().getConfig().conferenceId, false);
                                int lastSavedVersion = itemsPrefs.getInt(versionKey + MKApp.getInstance().getConfig().language, 0);
                                if (newVersion > lastSavedVersion) {
                                    itemsPrefs.putInt(versionKey + MKApp.getInstance().getConfig().language, newVersion);
                                }
                            }

                            db.getWritableDatabase().setTransactionSuccessful();
                        } catch (Exception e) {
                            ConferenceSync.this.notifyFailure(callback);
                            return;
                        } finally {
                            db.getWritableDatabase().endTransaction();
                        }
                    }
                    deliverSuccess(callback, json);
                } else {
                    ConferenceSync.this.handleErrorResponse(resp, json, callback, new AgendaDispatchTask(ConferenceSync.this, groups, callback));
                }
            }
        });
        return call;
    }

    /**
     * Fetches weather with GET. A present array, even an empty one, opens a transaction and hands
     * over a version, while a missing array delivers null. There is no test for 200.
     */
    public Call syncWeather(ResultCallback<JSONObject> callback) {
        String url;
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        url = config.apiUrl + "/" + getConfigInt("WEATHER_VERSION") + "/weather.json" + buildQueryParams();

        Call call = get(url);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response resp) {
                JSONObject json = readJson(resp);
                if (resp.isSuccessful()) {
                    JSONArray weatherArr = json.optJSONArray("weather_items");
                    if (weatherArr != null) {
                        ConferenceDatabase db = MKApp.getInstance().getDatabase();
                        try {
                            db.getWritableDatabase().beginTransaction();
                            SyncVersions syncVersions = new SyncVersions();

                            for (int i = 0; i < weatherArr.length(); i++) {
                                // parseWeather throws for a non-numeric weather code. A single
                                // such entry rolls back the whole batch, and the callback gets
                                // notifyFailure.
                                Weather weather = ConferenceSync.parseWeather(ConferenceSync.this, weatherArr.optJSONObject(i), syncVersions);

                                if (weather.status.compareTo("d") == 0) {
                                    db.deleteWeather(weather.id);
                                } else {
                                    db.saveWeather(weather);
                                }
                            }

                            storeVersion(syncVersions);

                            db.getWritableDatabase().setTransactionSuccessful();
                        } catch (Exception e) {
                            ConferenceSync.this.notifyFailure(callback);
                            return;
                        } finally {
                            db.getWritableDatabase().endTransaction();
                        }
                    } else {
                        json = null;
                    }
                    deliverSuccess(callback, json);
                    return;
                }
                ConferenceSync.this.handleErrorResponse(resp, json, callback, new DeferredStatus(ConferenceSync.this, callback));
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
        return call;
    }

    /**
     * Posts a vote for one question with the device type and app version. The reply body is
     * delivered unchanged.
     */
    public void voteForQuestion(int questionId, ResultCallback<? super JSONObject> callback) {
        JSONObject jsonObject = new JSONObject();
        AppConfig2 config = MKApp.getInstance().getConfig();
        config.ensureConfigured();
        String url = config.apiUrl + "/agenda-item-question-vote.json" + buildQueryParams();

        try {
            jsonObject.put("agendaItemQuestionId", questionId);
            jsonObject.put("device_type", "android");
            jsonObject.put("app_version", "1.23.16");
        } catch (JSONException e) {
        }

        Call call = postJson(url, jsonObject);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject jsonObject = readJson(response);
                if (response.isSuccessful()) {
                    deliverSuccess(callback, jsonObject);
                } else {
                    ConferenceSync.this.handleErrorResponse(response, jsonObject, callback, new VoteRetry(ConferenceSync.this, questionId, callback));
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                ConferenceSync.this.notifyFailure(callback);
            }
        });
    }
}
