/*
 * Holds one conference's settings, read from a JSON config and kept as a string under "configData"
 * in an encrypted per-conference store. fetchConfig downloads the config and saves it. loadConfig
 * reads the saved copy back, and applyConfig parses it into public fields: languages, colours,
 * feature flags, curfew times, the menu items and the fixed module list. Drawer code then reads
 * these through getVisibleMenuItem, findMenuItem, isModuleEnabled and getCurfewMessage. Colours
 * are resolved apart from the rest by loadColors, so the theme has values even when no config has
 * been saved yet.
 */
package app.conference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.utils.AppUtils;
import app.network.auth.ResultCallback;
import app.network.auth.UserApi;
import app.model.ConferenceItem;
import app.model.MenuItem2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import pl.mkonferencja.mowievents.R;
import pl.elnobex.mkonferencja.MKApp;
import pl.elnobex.mkonferencja.manager.PushMessagingService;

public class AppConfig extends ApiClient {

    /**
     * Conference slug. It names the store ("config_" + slug) and prefixes every push topic that
     * clearCache removes.
     */
    public final String conferenceId;
    public final EncryptedPrefs configStore;
    /**
     * Maps a language code to its Locale. applyConfig rebuilds it so that it always holds
     * defaultLanguage plus each code in "languages".
     */
    public final HashMap<String, Locale> languageMap = new HashMap<>();
    public String defaultLanguage;
    public String timezone;
    /**
     * Zero-based index into menuItems. applyConfig sets it to "default_menu_item" minus one, so a
     * config value of 2 (also the default) gives index 1.
     */
    public int defaultMenuItem = 1;
    public int meetingType = 0, switcherPosition = 0;
    /**
     * Minutes after UTC midnight, 0..1439, as computed by applyConfig. A start of 0 means
     * getCurfewMessage reports no curfew.
     */
    public int wallCurfewStart = 0, wallCurfewEnd = 0;
    public int chatCurfewStart = 0, chatCurfewEnd = 0;
    public boolean activitiesBlocked = false;
    public boolean productsBlocked = false;
    public boolean userCanUploadPhoto = false;
    public int agendaType = 0;
    public int speakersOrder = 1;
    public int qrCodeType;
    public int maxProductsNb;
    /**
     * Stay null when the config lacks the key. The has*Groups methods treat null and empty arrays
     * alike.
     */
    public JSONArray chatGroupIds;
    public JSONArray meetingGroupIds;
    /**
     * Epoch millis of UTC midnight on the "meeting_date_from" and "meeting_date_to" days. They
     * keep their previous values when parsing fails.
     */
    public long meetingDateFromMillis, meetingDateToMillis;
    public String banner, bannerIos;
    public int bannerDisplay, bannerDisplayTime;
    public boolean wallBlocked, wallModerated;
    public boolean questionsModerated;
    public boolean forceAvatar = false;
    public String askForPublicProfileText;
    public boolean askForPublicProfile;
    public boolean profileRequired;
    public String pointsColor, pointsBackgroundColor;
    public boolean showUserSocial;
    public boolean requirePin;
    public boolean voteForAgendaQuestions;
    public String mercureUrl;
    public String photoBoothImage;
    public int photoBoothLayout;
    public double photoBoothWidth;
    public int photoBoothRatioX = 0;
    public int photoBoothRatioY = 0;
    public int primaryColor;
    public int primaryDarkColor;
    public int accentColor;
    public int chatNameTextColor;
    public int drawerBgColor;
    public int drawerLineColor;
    public int drawerTextColor;
    public int drawerTextSelectedColor;
    public int drawerItemSelectedColor;
    public int drawerIconColor;
    public int drawerIconSelectedColor;
    public int drawerDividerColor;
    public int avatarBgColor;
    public int chatUserBgColor;
    public int chatUserTextColor;
    public int chatUserTextDateColor;
    public int chatInterlocutorBgColor;
    public int chatInterlocutorTextColor;
    public int chatInterlocutorTextDateColor;
    public int goldColor;
    public int silverColor;
    public int brownColor;
    /**
     * Drawer entries after user-group filtering, sorted by position.
     */
    public ArrayList<MenuItem2> menuItems = new ArrayList<>();
    /**
     * Thirteen fixed feature switches with codes 101..115 and 1001..1003. findMenuItem searches
     * them after menuItems.
     */
    public ArrayList<MenuItem2> modules = new ArrayList<>();

    public AppConfig(Context context, String slug) {
        this(context, slug, true);
    }

    /**
     * With loadConfig false nothing is read from the store, so colours and flags keep their Java
     * defaults (colours 0) until loadConfig or applyConfig runs.
     */
    public AppConfig(Context context, String slug, boolean loadConfig) {
        super(context);
        conferenceId = slug;
        configStore = new EncryptedPrefs("config_" + slug, false);
        if (loadConfig) {
            loadConfig();
        }
    }

    /**
     * Unsubscribes from this conference's push topics. The wall topic is always removed. When more
     * than one language is configured, the general, wall and per-tag topics are removed for each
     * language other than the app's current one.
     */
    public void clearCache() {
        PushMessagingService.Companion.removeTopic(conferenceId + "_wall");
        if (languageMap.size() > 1) {
            for (Locale locale : languageMap.values()) {
                String lang = locale.getLanguage();
                if (!TextUtils.equals(lang, MKApp.getInstance().getConfig().language)) {
                    PushMessagingService.Companion.removeTopic(conferenceId + "__" + locale.getLanguage());
                    PushMessagingService.Companion.removeTopic(conferenceId + "_wall_" + locale.getLanguage());

                    // Tag slugs come from that language's own database, so each language's tag
                    // topics are found and unsubscribed separately. The database is closed once
                    // its tags are read.
                    ConferenceDatabase database = new ConferenceDatabase(context, conferenceId, lang);
                    List<ConferenceItem> notificationTags = database.loadNotificationTags();
                    for (ConferenceItem notificationTag : notificationTags) {
                        PushMessagingService.Companion.removeTopic(conferenceId + "_" + notificationTag.slug + "_" + locale.getLanguage());
                    }
                    database.close();
                }
            }
        }
    }

    /**
     * Rebuilds fields from the saved config. Malformed JSON is only logged and the fields keep
     * their values. With nothing saved, only colours are set, from resource defaults.
     */
    public final void loadConfig() {
        long startTime = System.currentTimeMillis();
        String configJson = configStore.getString("configData", "");
        if (configJson != null && !configJson.isEmpty()) {
            try {
                applyConfig(new JSONObject(configJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadColors(context, null);
        }
        long endTime = System.currentTimeMillis();
    }

    /**
     * Parses a config object into every field. Colours come first and the saved language is
     * applied before the menu is built, because menu titles are resolved through the context's
     * locale.
     */
    public final void applyConfig(JSONObject json) {
        long startTime = System.currentTimeMillis();

        defaultLanguage = AppUtils.optString(json, "default_language");
        timezone = AppUtils.optString(json, "timezone");
        JSONArray languages = json.optJSONArray("languages");
        languageMap.clear();
        // The default language is added before the list, so it is present even if "languages" is
        // missing or omits it.
        languageMap.put(defaultLanguage, new Locale(defaultLanguage));
        if (languages != null) {
            for (int i = 0; i < languages.length(); i++) {
                String languageCode = languages.optString(i);
                languageMap.put(languageCode, new Locale(languageCode));
            }
        }
        loadColors(context, json);

        Context context = this.context;
        String language = getSavedLanguage();
        if (language != null) {
            LocaleUtils.setAppLocale(context, new Locale(language));
        }
        ArrayList<MenuItem2> menuItems = new ArrayList<>();
        ArrayList<MenuItem2> modules = new ArrayList<>();
        // Placeholders start disabled and are switched on only by codes found in "modules". Codes
        // outside the switch are ignored.
        MenuItem2 module101 = new MenuItem2(101, false, 0);
        MenuItem2 module102 = new MenuItem2(102, false, 0);
        MenuItem2 module103 = new MenuItem2(103, false, 0);
        MenuItem2 module105 = new MenuItem2(105, false, 0);
        MenuItem2 module106 = new MenuItem2(106, false, 0);
        MenuItem2 module115 = new MenuItem2(115, false, 0);
        MenuItem2 module1002 = new MenuItem2(1002, false, 0);
        MenuItem2 module1001 = new MenuItem2(1001, false, 0);
        MenuItem2 module1003 = new MenuItem2(1003, false, 0);
        MenuItem2 module108 = new MenuItem2(108, false, 0);
        MenuItem2 module109 = new MenuItem2(109, false, 0);
        MenuItem2 module111 = new MenuItem2(111, false, 0);
        MenuItem2 module113 = new MenuItem2(113, false, 0);
        JSONArray jsonModules = json.optJSONArray("modules");
        if (jsonModules != null && jsonModules.length() > 0) {
            for (int i = 0, len = jsonModules.length(); i < len; i++) {
                int value = jsonModules.optInt(i);
                switch (value) {
                    case 101: module101.enabled = true; break;
                    case 102: module102.enabled = true; break;
                    case 103: module103.enabled = true; break;
                    case 105: module105.enabled = true; break;
                    case 106: module106.enabled = true; break;
                    case 108: module108.enabled = true; break;
                    case 109: module109.enabled = true; break;
                    case 111: module111.enabled = true; break;
                    case 113: module113.enabled = true; break;
                    case 115: module115.enabled = true; break;
                }
            }
        }
        // These three modules are driven by boolean keys rather than by the "modules" array.
        module1002.enabled = json.optBoolean("show_user_contact_info");
        module1001.enabled = json.optBoolean("can_edit_user_info");
        module1003.enabled = json.optBoolean("show_user_social");
        modules.add(module101);
        modules.add(module102);
        modules.add(module103);
        modules.add(module105);
        modules.add(module106);
        modules.add(module1002);
        modules.add(module1001);
        modules.add(module1003);
        modules.add(module115);
        modules.add(module108);
        modules.add(module109);
        modules.add(module111);
        modules.add(module113);

        chatGroupIds = json.optJSONArray("allowChatForGroups");
        meetingGroupIds = json.optJSONArray("allowMeetingsForGroups");

        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Both dates share one try, so a missing "meeting_date_from" also skips
            // "meeting_date_to". getString throws on a missing key.
            Date date = sdfDate.parse(json.getString("meeting_date_from"));
            if (date != null) {
                meetingDateFromMillis = date.getTime();
            }
            Date dateTo = sdfDate.parse(json.getString("meeting_date_to"));
            if (dateTo != null) {
                meetingDateToMillis = dateTo.getTime();
            }
        } catch (Exception ignored) {
        }
        meetingType = json.optInt("meeting_type");
        switcherPosition = json.optInt("switcher_position");
        banner = AppUtils.optString(json, "banner");
        bannerIos = AppUtils.optString(json, "bannerIos");
        bannerDisplay = json.optInt("banner_display");
        bannerDisplayTime = json.optInt("banner_display_time");
        activitiesBlocked = json.optBoolean("activities_blocked");
        productsBlocked = json.optBoolean("products_blocked");
        userCanUploadPhoto = json.optBoolean("user_can_upload_photo");
        forceAvatar = json.optBoolean("forceAvatar");
        askForPublicProfileText = AppUtils.optString(json, "askForPublicProfileText");
        askForPublicProfile = json.optBoolean("askForPublicProfile");
        profileRequired = json.optBoolean("profileRequired");
        // Read with Color.parseColor, so a missing colour falls back to black.
        pointsColor = json.optString("pointsColor", "#000000");
        pointsBackgroundColor = json.optString("pointsBackgroundColor", "#000000");
        showUserSocial = json.optBoolean("show_user_social");
        requirePin = json.optBoolean("requirePin");
        voteForAgendaQuestions = json.optBoolean("voteForAgendaQuestions");
        questionsModerated = json.optBoolean("questionsModerated");
        qrCodeType = json.optInt("qrCodeType");
        String zoomSDKKey = AppUtils.optString(json, "zoomSDKKey");
        String zoomSDKSecret = AppUtils.optString(json, "zoomSDKSecret");
        mercureUrl = AppUtils.optString(json, "mercureUrl");
        photoBoothImage = AppUtils.optString(json, "photoBoothImage");
        photoBoothLayout = json.optInt("photoBoothLayout");
        photoBoothWidth = json.optDouble("photoBoothWidth");
        photoBoothRatioX = json.optInt("photoBoothRatioX");
        photoBoothRatioY = json.optInt("photoBoothRatioY");
        wallModerated = json.optBoolean("wallModerated");
        wallBlocked = json.optBoolean("wallBlocked");
        maxProductsNb = json.optInt("max_products_nb");

        JSONArray menu = json.optJSONArray("menu");
        if (menu != null && menu.length() != 0) {
            // These two are read only when a menu exists. Otherwise they keep their earlier
            // values.
            agendaType = json.optInt("agenda_type", 0);
            defaultMenuItem = json.optInt("default_menu_item", 2) - 1;

            // Created once and reused for the login check on each menu entry.
            UserApi user = new UserApi(context);

            for (int i = 0; i < menu.length(); i++) {
                JSONObject jsonMenuItem = menu.optJSONObject(i);
                JSONArray jsonIds = jsonMenuItem.optJSONArray("ids");
                ArrayList<Integer> ids = new ArrayList<>();
                if (jsonIds != null) {
                    for (int j = 0; j < jsonIds.length(); j++) {
                        Integer id = jsonIds.optInt(j);
                        ids.add(id);
                    }
                }
                String icon = AppUtils.optString(jsonMenuItem, "icon");
                int type = jsonMenuItem.optInt("type");
                // web (27) and RSS (31) items carry their target in "data"
                MenuItem2 menuItem = new MenuItem2(type, TextUtils.isEmpty(icon) ? "ic_menu_static_page" : icon, getMenuTitle(context, jsonMenuItem.optInt("type")), ids,
                        AppUtils.optString(jsonMenuItem, type == 27 || type == 31 ? "data" : "condition"),
                        jsonMenuItem.optInt("position"),
                        true,
                        jsonMenuItem.optInt("viewtype"),
                        AppUtils.optString(jsonMenuItem, "order"),
                        jsonMenuItem.optInt("security") == 1);
                JSONObject jsonTitles = jsonMenuItem.optJSONObject("titles");
                // A per-language title overrides the built-in one only when the saved language has
                // an entry.
                if (jsonTitles != null && jsonTitles.has(language)) {
                    menuItem.title = jsonTitles.optString(language);
                }
                JSONArray jsonGroups = jsonMenuItem.optJSONArray("userGroups");

                // An entry with a non-empty "userGroups" array is kept only when the user is
                // logged in and belongs to at least one listed group. Entries without groups are
                // always kept.
                if ((!user.isLoggedIn() && !AppUtils.isEmpty(jsonGroups))
                        || (!AppUtils.isEmpty(jsonGroups) && !UserApi.hasAnyGroup(jsonGroups))) {
                    // skip menu item
                } else {
                    menuItems.add(menuItem);
                }
            }
            try {
                // Sorting runs after filtering, so positions only order the entries that remain.
                Collections.sort(menuItems, PositionComparator.INSTANCE);
                this.menuItems = menuItems;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.modules = modules;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a menu, the drawer gets one "about" entry (type 17) and the module list is
            // emptied, so isModuleEnabled reports false for every module code.
            MenuItem2 module = new MenuItem2(17, "ic_menu_about_app", getMenuTitle(context, 17), new ArrayList<Integer>(), "", 6, true, 0, "", false);
            menuItems.add(module);
            this.menuItems = menuItems;
            this.modules = new ArrayList<>();
        }

        SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Curfew hours are parsed in the conference timezone, and their epoch offset gives the UTC
        // time of day. For example, "08:00" in a UTC+2 zone parses to 06:00Z, which is 21,600,000
        // ms, or 360 minutes.
        sdfHour.setTimeZone(TimeZone.getTimeZone(timezone));
        try {
            Date date = sdfHour.parse(AppUtils.optString(json, "wall_curfew_start"));
            // The millis are cast to int before division. A single day's offset (at most
            // 86,400,000) fits in an int. Text that fails to parse leaves the value at 0.
            wallCurfewStart = toDayMinutes((int) (date != null ? date.getTime() : 0L) / 1000 / 60);
        } catch (ParseException e) {
            wallCurfewStart = 0;
        }
        try {
            Date date = sdfHour.parse(AppUtils.optString(json, "wall_curfew_end"));
            wallCurfewEnd = toDayMinutes((int) (date != null ? date.getTime() : 0L) / 1000 / 60);
        } catch (ParseException e) {
            wallCurfewEnd = 0;
        }
        try {
            Date date = sdfHour.parse(AppUtils.optString(json, "chat_curfew_start"));
            chatCurfewStart = toDayMinutes((int) (date != null ? date.getTime() : 0L) / 1000 / 60);
        } catch (ParseException e) {
            chatCurfewStart = 0;
        }
        try {
            Date date = sdfHour.parse(AppUtils.optString(json, "chat_curfew_end"));
            chatCurfewEnd = toDayMinutes((int) (date != null ? date.getTime() : 0L) / 1000 / 60);
        } catch (ParseException e) {
            chatCurfewEnd = 0;
        }
        // Defaults to 1 when the key is absent, which matches the field's initial value.
        speakersOrder = json.optInt("speakers_order", 1);
        long endTime = System.currentTimeMillis();
    }

    /**
     * Wraps any minute count into 0..1439. For "01:00" in a UTC+2 zone the offset is -60 minutes,
     * and ((-60 % 1440) + 1440) % 1440 = 1380, which is 23:00 UTC.
     */
    private static int toDayMinutes(int minutes) {
        return ((minutes % 1440) + 1440) % 1440;
    }

    /**
     * Resolves every theme colour. A null json falls back to the saved config, then to an empty
     * object, so every key without a valid value uses its resource colour.
     */
    public final void loadColors(Context context, JSONObject json) {
        if (json == null) {
            String configJson = configStore.getString("configData", "");
            if (configJson != null && !configJson.isEmpty()) {
                try {
                    json = new JSONObject(configJson);
                } catch (JSONException ignored) {
                }
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        primaryColor = parseColor(context, json, "color_primary", R.color.primary);
        primaryDarkColor = parseColor(context, json, "color_primary_dark", R.color.primary_dark);
        accentColor = parseColor(context, json, "color_accent", R.color.accent2);
        drawerBgColor = parseColor(context, json, "color_drawer_bg", R.color.drawer_background);
        drawerLineColor = parseColor(context, json, "color_drawer_line", R.color.drawer_line);
        drawerTextColor = parseColor(context, json, "color_drawer_text", R.color.drawer_text);
        drawerTextSelectedColor = parseColor(context, json, "color_drawer_text_selected", R.color.drawer_text_selected);
        drawerItemSelectedColor = parseColor(context, json, "color_drawer_item_selected", R.color.drawer_item_selected);
        drawerIconColor = parseColor(context, json, "color_drawer_icon", R.color.drawer_icon);
        drawerIconSelectedColor = parseColor(context, json, "color_drawer_icon_selected", R.color.drawer_icon_selected);
        drawerDividerColor = parseColor(context, json, "color_drawer_divider", R.color.drawer_divider);
        chatNameTextColor = parseColor(context, json, "color_chat_name_text", R.color.primary_dark);
        chatUserBgColor = parseColor(context, json, "color_chat_user_bg", R.color.chat_user_bg);
        chatUserTextColor = parseColor(context, json, "color_chat_user_text", R.color.chat_user_text);
        chatUserTextDateColor = parseColor(context, json, "color_chat_user_text_date", R.color.chat_user_date_text);
        chatInterlocutorBgColor = parseColor(context, json, "color_chat_interlocutor_bg", R.color.chat_participant_bg);
        chatInterlocutorTextColor = parseColor(context, json, "color_chat_interlocutor_text", R.color.chat_participant_text);
        chatInterlocutorTextDateColor = parseColor(context, json, "color_chat_interlocutor_text_date", R.color.chat_participant_date_text);
        avatarBgColor = parseColor(context, json, "color_avatar_bg", R.color.accent);
        // The gamification colours always come from resources and have no config keys.
        goldColor = context.getResources().getColor(R.color.gamification_gold_color);
        silverColor = context.getResources().getColor(R.color.gamification_silver_color);
        brownColor = context.getResources().getColor(R.color.gamification_brown_color);
    }

    /**
     * Adds a leading '#' when it is missing, so "ff0000" becomes "#ff0000". Empty or unparseable
     * values fall back to the resource colour.
     */
    public final int parseColor(Context context, JSONObject json, String name, int id) {
        String color = AppUtils.optString(json, name);
        if (TextUtils.isEmpty(color)) {
            return context.getResources().getColor(id);
        }
        try {
            return Color.parseColor((color.contains("#") ? "" : "#") + color);
        } catch (Exception e) {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Writes to a store named after the given slug, which may be a different conference from this
     * one. A null slug is ignored.
     */
    public void setWallEnabled(boolean enabled, String slug) {
        if (slug == null) {
            return;
        }
        EncryptedPrefs prefs = new EncryptedPrefs("config_" + slug, false);
        prefs.putBoolean(slug + "_wall", enabled);
    }

    /**
     * Downloads the Android config for this conference. OkHttp delivers the callback on its own
     * worker thread, so the fields are written off the main thread.
     */
    public void fetchConfig(ResultCallback<JSONObject> callback) {
        AppConfig2 environment = MKApp.getInstance().getConfig();
        environment.ensureConfigured();

        Call call = get(environment.baseUrl + "/config/android.json" + buildQueryParams());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call httpCall, Response httpResponse) {
                JSONObject json = readJson(httpResponse);
                if (httpResponse.isSuccessful()) {
                    JSONObject config = json.optJSONObject("config");
                    if (config != null) {
                        // Saved before it is applied, so the loadConfig call below reads this same
                        // object.
                        configStore.putString("configData", config.toString());
                        applyConfig(config);
                    }
                    // Records the fetch time even when the response has no "config".
                    // readLong("refreshConfig") returns 0 until the first successful fetch.
                    configStore.putLong("refreshConfig", System.currentTimeMillis());
                    // Reapplies whatever is saved. When the response had no config, this restores
                    // the fields from the previous saved copy.
                    loadConfig();
                    notifyEmpty(callback);
                } else {
                    // Non-success responses are passed to the shared handler together with a task
                    // that can notify the callback later.
                    handleResponse(httpResponse, json, callback, new DeferredNotifyTask(AppConfig.this, callback));
                }
            }

            @Override
            public void onFailure(Call httpCall, IOException e) {
                e.printStackTrace();
                notifyFailure(callback);
            }
        });
    }

    public boolean hasChatGroups() {
        return chatGroupIds != null && chatGroupIds.length() > 0;
    }

    public boolean hasMeetingGroups() {
        return meetingGroupIds != null && meetingGroupIds.length() > 0;
    }

    // type 1 selects the wall curfew, any other value the chat curfew
    public String getCurfewMessage(Context context, int type) {
        // Start and end are minutes after UTC midnight. They are compared with the current UTC
        // time, not local time.
        int start, end;
        if (type == 1) {
            start = wallCurfewStart;
            end = wallCurfewEnd;
        } else {
            start = chatCurfewStart;
            end = chatCurfewEnd;
        }
        if (start != 0) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            int current = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            boolean match = current >= Math.min(start, end) && current <= Math.max(start, end);
            // When start < end, the curfew is the span between them. When start > end, it wraps
            // midnight and is everything outside the span. For example, start 1320 (22:00) and end
            // 360 (06:00) give a match on 360..1320, so at 1400 (23:20) match is false and the
            // message is returned. Equal start and end never return a message.
            if ((start < end && match) || (start > end && !match)) {
                return buildCurfewMessage(context, type);
            }
        }
        return null;
    }

    /**
     * Builds the message without checking the current time. Minutes are turned into a Date from
     * the epoch and formatted in the device's default timezone, so 360 (06:00 UTC) is shown in
     * local time.
     */
    public String buildCurfewMessage(Context context, int type) {
        int start, end;
        if (type == 1) {
            start = wallCurfewStart;
            end = wallCurfewEnd;
        } else {
            start = chatCurfewStart;
            end = chatCurfewEnd;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String dateStart = sdf.format(new Date(start * 60 * 1000L));
        String dateEnd = sdf.format(new Date(end * 60 * 1000L));
        return context.getString(R.string.alert_wall_disabled, context.getString(type == 1 ? R.string.drawer_wall : R.string.drawer_chat), dateStart, dateEnd);
    }

    public String getSavedLanguage() {
        return configStore.getString("lang", null);
    }

    /**
     * Maps a device locale to a supported language. With "pl" configured, a Polish locale gives
     * "pl", while an unsupported "de" gives defaultLanguage.
     */
    public String resolveLanguage(Locale locale) {
        String language = locale.getLanguage();
        if (!languageMap.containsKey(language)) {
            return defaultLanguage;
        }
        Locale newLocale = languageMap.get(language);
        return newLocale != null ? newLocale.getLanguage() : defaultLanguage;
    }

    public MenuItem2 getMenuItem(int index) {
        // A negative index passes this check and is clamped to 0 below. An index at or beyond the
        // size returns null.
        if (menuItems == null || menuItems.size() <= index || menuItems.size() == 0) {
            return null;
        }
        if (index < 0) {
            index = 0;
        }
        MenuItem2 item = menuItems.get(index);
        return item;
    }

    /**
     * Returns the entry at the index unless it is unsuitable, and then scans for a substitute. The
     * entry is unsuitable for the drawer when it is locked. It is unsuitable for the add menu when
     * it is the login item, or when a public profile is requested and the user is not public.
     */
    public MenuItem2 getVisibleMenuItem(boolean addMenu, int index) {
        if (menuItems == null || menuItems.size() <= index || menuItems.size() == 0) {
            return null;
        }
        if (index < 0) {
            index = 0;
        }
        MenuItem2 item = menuItems.get(index);
        // 11 is the login item
        if (!addMenu && item.locked || (addMenu && this.askForPublicProfile && !UserApi.isPublic()) || addMenu && item.type == 11) {
            for (int i = 0; i < menuItems.size(); i++) {
                MenuItem2 menuItem = menuItems.get(i);
                // The add menu takes the first non-login entry, but only when public profiles are
                // not requested. The drawer takes the first unlocked, non-login, unrestricted
                // entry, and only while a public profile is requested and the user is not public.
                // When nothing qualifies, the original entry is returned.
                if (addMenu
                        ? menuItem.type != 11 && !this.askForPublicProfile
                        : !menuItem.locked && menuItem.type != 11 && this.askForPublicProfile
                            && !UserApi.isPublic() && !isRestrictedMenuItem(menuItem)) {
                    return menuItem;
                }
            }
        }
        return item;
    }

    /**
     * Lists the eight entry types that need a public profile when one is requested.
     * getVisibleMenuItem skips them as substitutes.
     */
    public boolean isRestrictedMenuItem(MenuItem2 menuItem) {
        switch (menuItem.type) {
            case 13:
            case 19:
            case 26:
            case 14:
            case 23:
            case 34:
            case 33:
            case 30:
                return true;
        }
        return false;
    }

    /**
     * Menu entries are searched before modules, so a menu entry whose type equals a module code
     * takes precedence.
     */
    public MenuItem2 findMenuItem(int type) {
        if (menuItems == null) {
            return null;
        }
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem2 item = menuItems.get(i);
            if (item.type == type) {
                return item;
            }
        }
        for (int i = 0; i < modules.size(); i++) {
            MenuItem2 item = modules.get(i);
            if (item.type == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns false for a type found in neither list. Menu entries are built with enabled set to
     * true.
     */
    public boolean isModuleEnabled(int module) {
        MenuItem2 menuItem = findMenuItem(module);
        if (menuItem == null) {
            return false;
        }
        return menuItem.enabled;
    }

    /**
     * A conference whose flag was never stored counts as enabled.
     */
    public boolean isWallEnabled(String slug) {
        EncryptedPrefs prefs = new EncryptedPrefs("config_" + slug, false);
        return prefs.getBoolean(slug + "_wall", true);
    }

    /** The stored settings of this conference, {@link #configStore}. */
    public EncryptedPrefs getPrefs() {
        return configStore;
    }

    public EncryptedPrefs getPreferences() {
        return configStore;
    }

    /** The colour of icons and editor tools, the accent colour. */
    public int getMainColor() {
        return accentColor;
    }

    public String getConfigString(String key, String defaultValue) {
        return configStore.getString(key, defaultValue);
    }

    public long readLong(String name) {
        return configStore.getLong(name, 0L);
    }

    @SuppressLint("SwitchIntDef")
    public final String getMenuTitle(Context context, int valueId) {
        switch (valueId) {
            case 1:
                return context.getString(R.string.drawer_conference_info);
            case 2:
                return context.getString(R.string.drawer_news);
            case 3:
                return context.getString(R.string.drawer_agenda);
            case 4:
                return context.getString(R.string.drawer_contact);
            case 5:
                return context.getString(R.string.drawer_feedback);
            case 6:
                return context.getString(R.string.drawer_speakers);
            case 7:
                return context.getString(R.string.drawer_partners);
            case 8:
                return context.getString(R.string.drawer_push);
            case 9:
                return context.getString(R.string.drawer_hotels);
            case 10:
                return context.getString(R.string.drawer_gallery);
            case 11:
                return context.getString(R.string.drawer_login);
            case 12:
                return context.getString(R.string.drawer_surveys);
            case 13:
                return context.getString(R.string.drawer_participants);
            case 14:
                return context.getString(R.string.drawer_chat);
            case 15:
                return context.getString(R.string.drawer_materials);
            case 16:
                return context.getString(R.string.drawer_settings);
            case 17:
                return context.getString(R.string.drawer_about);
            case 18:
                return context.getString(R.string.drawer_static_page);
            case 19:
                return context.getString(R.string.drawer_wall);
            case 20:
                return context.getString(R.string.drawer_how_to_get);
            case 21:
                return context.getString(R.string.drawer_activities);
            case 22:
                return context.getString(R.string.drawer_shop);
            case 23:
                return context.getString(R.string.drawer_meetings);
            case 24:
                return context.getString(R.string.register_user);
            case 25:
                return context.getString(R.string.qr_code);
            case 26:
                return context.getString(R.string.drawer_business_card);
            case 27:
                return context.getString(R.string.drawer_web);
            case 28:
                return context.getString(R.string.drawer_maps);
            case 29:
                return context.getString(R.string.drawer_qr_scanner);
            case 31:
                return context.getString(R.string.rss);
            case 32:
                return context.getString(R.string.weather);
            case 33:
                return context.getString(R.string.group_ranking);
            case 34:
                return context.getString(R.string.matching_title);
            case 35:
                return context.getString(R.string.live_stream);
            case 36:
                return context.getString(R.string.photo_booth);
            default:
                return "-";
        }
    }

}
