/*
 * Shows the conference agenda as one swipeable page per day, built from the local SQLite database
 * and refreshed by a server sync. refreshAgenda starts the sync and then either broadcasts that
 * the agenda groups changed or reloads the data. getDataFromDb reads and shapes the days on the IO
 * dispatcher, then returns to the main thread to update the pager, tabs, calendar markers and
 * empty state. Search text, the favorites toggle, the selected agenda group and the category
 * filters live in fields that the queries read on the next load, so menu actions change a field
 * and then call loadData(). The pager adapter keys pages by day id and can push new items into an
 * existing day fragment instead of recreating it.
 */
package app.screens

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DiffUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import androidx.viewpager2.widget.ViewPager2
import app.adapters.DiffUtilCallback
import app.base.BaseFragment
import app.conference.AgendaDay
import app.model.AgendaGroup
import app.model.AgendaItem
import app.conference.ConferenceDatabase
import app.conference.DateFormats
import app.conference.EncryptedPrefs
import app.model.Speaker
import app.conference.ApiClient.ApiResponse
import app.dialogs.FilterDialog
import app.events.EventBus
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.ui.binding.CalendarScreenBinding
import app.ui.binding.EmptyTextBinding
import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.TreeSet
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

class AgendaFragment : BaseFragment<CalendarScreenBinding>() {
    /**
     * Set in onCreateOptionsMenu from the search menu item's action view; it stays null if that
     * item has no SearchView.
     */
    var searchView: SearchView? = null
    /**
     * Days currently shown, in pager order. The tab labels and the calendar day-click lookup index
     * into this list, so it must match the adapter's items.
     */
    private var agendaItems = ArrayList<AgendaDay>()
    private var adapter: AgendaPagerAdapter? = null
    private var searchQuery: String = ""
    private var isDataLoaded = false
    /**
     * Snapshot of the agenda groups taken just before a sync, so the sync result can be checked
     * for removed groups.
     */
    private var agendaGroups = ArrayList<AgendaGroup>()
    /**
     * Group whose items the queries restrict to; when null, the group condition only admits items
     * with no groupIds. It is set automatically after a sync that leaves exactly one group.
     */
    var agendaGroup: AgendaGroup? = null
    /**
     * True while a server sync is in flight; it keeps the swipe-refresh spinner running after a
     * local load finishes.
     */
    private var isRefreshing = false
    var favoritesOnly = false
    private var hasActiveFilters = false
    private var showFilterItem = false
    private var showTagItem = false
    /**
     * Lets only the first completed load move the pager to today or the nearest day, so later
     * reloads keep the page the user is on.
     */
    private var isFirstLoad = true

    /**
     * Passed to each day page as itemLimit when the page is created.
     */
    var agendaMode: Int = 0

    private var agendaMenuItem: MenuItem? = null
    private var favoriteMenuItem: MenuItem? = null
    private var filterMenuItem: MenuItem? = null
    private var tagMenuItem: MenuItem? = null

    override fun onResume() {
        super.onResume()
        refreshAgenda()
    }

    /**
     * Reads categories and tags off the main thread, then applies the results to the menu items on
     * the main thread. The menu items are null until onCreateOptionsMenu runs; that method
     * reapplies the same flags, so the menu shows the right state whichever runs first.
     */
    fun checkFilters() = lifecycleScope.launch {
        withContext(Dispatchers.IO) {
            val agendaCategories = ConferenceDatabase.getAgendaCategories()
            // The filter action appears only when there are at least two categories to choose
            // between.
            showFilterItem = agendaCategories.size >= 2
            for(item in agendaCategories) {
                // Any unchecked category means a filter is active, and that swaps the filter icon
                // to its "off" variant below.
                if (!item.checked) {
                    hasActiveFilters = true
                    break
                }
            }
            showTagItem = ConferenceDatabase.getTags().size > 0
        }
        filterMenuItem?.isVisible = showFilterItem
        tagMenuItem?.isVisible = showTagItem
        if (hasActiveFilters) filterMenuItem?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_filter_off_24dp)
        else filterMenuItem?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_filter_24dp)
    }

    override fun onDestroy() {
        super.onDestroy()
        removeChildFragments()
    }

    /**
     * Starts a server sync of the agenda. The callbacks clear pendingRequest and isRefreshing in
     * both outcomes, and they stop the spinner when the sync returns nothing.
     */
    fun refreshAgenda() {
        if (activity == null) return
        if(userSettings == null) return

        isRefreshing = true

        val conferenceSync = appSettings

        // Stored before the request so onSuccess can compare it with the groups saved by the sync.
        agendaGroups = ConferenceDatabase.getAgendaGroups()
        binding?.swipeRefresh?.isRefreshing = true
        binding?.swipeRefresh?.isEnabled = true

        pendingRequest = conferenceSync.syncAgenda(UserApi.getGroupsArray(), object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject?) {
                pendingRequest = null
                isRefreshing = false
                if (result != null) {
                    isRefreshing = false
                    val currentActivity = activity
                    if (currentActivity != null) {
                        // compare the groups known before the sync with the stored ones
                        val agendaGroups = ConferenceDatabase.getAgendaGroups()
                        var lostGroups = false

                        // A different count means groups were added or removed. Example: 3 groups
                        // before and 2 after marks the groups as lost without running the id loop.
                        if(agendaGroups.size != this@AgendaFragment.agendaGroups.size)
                            lostGroups = true
                        if(!lostGroups)
                            // With equal counts, every old id must still exist. Example: before
                            // [1, 2] and after [1, 3] gives the same size, but id 2 is missing, so
                            // the groups count as lost.
                            lostGroupsLoop@ for(i in 0 until this@AgendaFragment.agendaGroups.size) {
                                var existsInNewList = false
                                for(j in agendaGroups.indices) {
                                    if(this@AgendaFragment.agendaGroups[i].id == agendaGroups[j].id) {
                                        existsInNewList = true
                                    }
                                }
                                if(!existsInNewList) {
                                    lostGroups = true
                                    break@lostGroupsLoop
                                }
                            }

                        if(lostGroups) {
                            // On a group change this fragment does not reload. Handling is left to
                            // whoever receives the local broadcast.
                            LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(Intent("ACTION_AGENDA_GROUPS_CHANGED"))
                        } else {
                            checkFilters()
                            val agendaGroupsNew = ConferenceDatabase.getAgendaGroups()
                            // With only one group there is nothing to pick, so it becomes the
                            // filter automatically.
                            if(agendaGroupsNew.size == 1) {
                                agendaGroup = agendaGroupsNew[0]
                            }
                            loadData()
                        }
                    }
                } else {
                    binding?.swipeRefresh?.isRefreshing = false
                    binding?.swipeRefresh?.isEnabled = false
                }
            }

            // The spinner is left running on error while a local load is in progress, because
            // getDataFromDb stops it itself when it finishes.
            override fun onError(apiResponse: ApiResponse) {
                pendingRequest = null
                isRefreshing = false
                // isDataLoaded is true only between the start of getDataFromDb and the return of
                // its database work.
                if (activity != null && !isDataLoaded) {
                    binding?.swipeRefresh?.isRefreshing = false
                    binding?.swipeRefresh?.isEnabled = false
                }
            }
        })
    }

    /**
     * Loads every agenda day and its items from the database on the IO dispatcher, then updates
     * the UI on the main thread. The value returned by the withContext block is the list of
     * non-empty days, sorted by date.
     */
    override fun getDataFromDb() = lifecycleScope.launch {
        isDataLoaded = true
        binding?.swipeRefresh?.isEnabled = true
        binding?.swipeRefresh?.isRefreshing = true
        // Maps the user's agendaType to one of three queries. agendaType 0 selects the
        // room-ordered query (2), agendaType 2 selects the category-ordered query (3), and any
        // other value, or missing settings, selects the time-ordered query (1).
        var filterType = 1
        if (userSettings != null && userSettings!!.agendaType == 0)
            filterType = 2
        if (userSettings != null && userSettings!!.agendaType == 2)
            filterType = 3

        checkFilters()

        val events = ArrayList<EventDay>()
        val data = withContext(Dispatchers.IO) {
            val tintDrawable = resources.getDrawable(R.drawable.ic_registered, context?.theme)

            // Existing notifications are cancelled first. Any "notify_type" other than the two
            // handled below, including the default "notify_type_none", leaves none scheduled.
            NotificationHelper.cancelNotifications(context)
            val timeZoneId = getTimeZone()

            context?.let { context ->
                val configurationPreferences = EncryptedPrefs("config_${MKApp.instance!!.config.conferenceId}", false)
                when (configurationPreferences.getString("notify_type", "notify_type_none")) {
                    "notify_type_fav" -> {
                        NotificationHelper.scheduleNotifications(context, 1, timeZoneId)
                    }
                    "notify_type_all" -> {
                        NotificationHelper.scheduleNotifications(context, 0, timeZoneId)
                    }
                }
            }

            val conferenceDatabase = MKApp.instance!!.database
            // Formats start times as calendar dates in the conference timezone, so all items
            // starting on the same local date share one key.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            simpleDateFormat.timeZone = TimeZone.getTimeZone(getTimeZone())

            val db = conferenceDatabase.readableDatabase

            val agendaDays = ArrayList<AgendaDay>()
            val agendaDaysTmp = HashMap<String, AgendaDay>()
            // Reads every item start (Unix seconds) in ascending order. Each start is collapsed
            // into its date key below.
            val cursorAgendaDays = db.rawQuery("SELECT start FROM AgendaItems ORDER BY start", null)

            cursorAgendaDays!!.moveToFirst()
            while (!cursorAgendaDays.isAfterLast) {
                val day = AgendaDay()
                day.id = cursorAgendaDays.getInt(0)
                // Seconds are multiplied by 1000L as a Long, so the conversion to milliseconds
                // does not overflow Int.
                day.date = Date(cursorAgendaDays.getInt(0) * 1000L)
                // A later item on the same date overwrites an earlier one, so each day keeps the
                // last start of that date as its id and date. Example: starts at 09:00 and 14:00
                // on one date produce one AgendaDay carrying the 14:00 timestamp.
                agendaDaysTmp[simpleDateFormat.format(day.date)] = day
                cursorAgendaDays.moveToNext()
            }
            cursorAgendaDays.close()

            // yyyy-MM-dd strings sort lexicographically in date order, so the TreeSet yields the
            // days chronologically.
            val set = TreeSet(agendaDaysTmp.keys)
            for (key in set) {
                agendaDays.add(agendaDaysTmp[key]!!)
            }

            // Runs one query per day to fill that day's items, using a window computed in the
            // user's timezone from userSettings.
            for (agendaDay in agendaDays) {
                val calendar = Calendar.getInstance()
                calendar.timeZone = TimeZone.getTimeZone(userSettings?.timezone)
                calendar.time = agendaDay.date
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0

                // Start of the window: the day's timestamp with hour and minute set to zero, in
                // seconds.
                val startDate = (calendar.timeInMillis / 1000).toInt()

                val calendarEnd = Calendar.getInstance()
                calendarEnd.time = calendar.time
                calendarEnd.timeZone = TimeZone.getTimeZone(userSettings?.timezone)
                calendarEnd.add(Calendar.HOUR, 23)
                calendarEnd.add(Calendar.MINUTE, 59)

                // End of the window is 23 h 59 min after the start. Example: a start of S gives an
                // end of S + 86340, and the query keeps S <= start < S + 86340.
                val endDate = (calendarEnd.timeInMillis / 1000).toInt()

                val groupId = "" + (agendaGroup?.id ?: "")

                var cursorConference: Cursor
                var myAgendaData = ""
                // Builds extra "OR AI.id = n" terms from the configStore favorites list, so those
                // items also pass the favorites condition. Example: [5, 9] gives "(AF.id != 0 OR
                // AI.id = 5 OR AI.id = 9 )". On a parse failure the string is empty and only rows
                // with an AgendaFavorites entry remain.
                if (favoritesOnly) {
                    try {
                        val myAgendaItems = JSONArray(MKApp.instance!!.appConfig!!.configStore.getString("myAgendaItems", ""))

                        val s = StringBuilder()
                        for (i in 0 until myAgendaItems.length()) {
                            val aId = myAgendaItems.optInt(i)
                            s.append("OR AI.id = ").append(aId).append(" ")
                        }
                        myAgendaData = s.toString()
                    } catch (ex: java.lang.Exception) {
                        myAgendaData = ""
                    }
                }
                // With no group selected the pattern is a fixed literal, so groupIds LIKE only
                // passes items whose groupIds is null or empty. With group 7 the pattern becomes
                // '%%[7]%%' and matches any groupIds containing "[7]".
                var agendaGroupQueryParam = "'[-1000]'"
                if (!TextUtils.isEmpty(groupId)) {
                    agendaGroupQueryParam = "'%%[" + groupId + "]%%'"
                }
                // Percent wildcards on both sides make the search a substring match on title,
                // description and additional speakers. An empty search becomes "%%", which matches
                // every non-null value.
                val searchQuery = "%%${this@AgendaFragment.searchQuery}%%".lowercase(Locale.getDefault())
                // The three branches select the same columns and filters and differ only in ORDER
                // BY: room position, category position/name, or start time.
                when {
                    filterType == 2 -> {
                        cursorConference = db.rawQuery(
                            "SELECT " +
                                    "AI.id, AI.categoryId, AI.additionalSpeakers, AI.title, AI.descriptionText, AI.endD, AI.start, R.id AS roomId, R.name AS roomName, AF.id, AI.ratable, AI.showRate," +
                                    " AC.color, AI.askable, AC.name, AI.speakerType, R.color, R.textColor, AC.textColor, AI.hideDate, AI.latitude, AI.longitude, AI.highlighted, AI.amountLimit, AI.usedCounter," +
                                    " AI.canRegister, AI.participants, AI.amountLimitPerRegister, AI.highlightedColor, AI.photo, AI.showHighlightedLogoList, AI.groupIds, AI.agendaItemSpeakers, AI.streamType, AI.streamCode, AI.streamPassword, AI.chatRoomId, AI.version " +
                                    "FROM AgendaItems AS AI " +
                                    "LEFT JOIN AgendaCategories as AC ON AI.categoryId = AC.id " +
                                    "LEFT JOIN Room AS R ON AI.roomId = R.id " +
                                    "LEFT JOIN AgendaFavorites AS AF ON AF.idAgendaItem = AI.id " +
                                    "WHERE start >= ? AND start < ? AND filter = 1 " +
                                    "AND (groupIds is null OR groupIds = '' OR groupIds LIKE " + agendaGroupQueryParam + ") " +
                                    "AND (AI.title LIKE ? OR AI.descriptionText LIKE ? OR AI.additionalSpeakers LIKE ?) " +
                                    "ORDER BY R.position, AI.roomId, AI.start, AI.id",
                            arrayOf(startDate.toString(), endDate.toString(), searchQuery, searchQuery, searchQuery)
                        )
                        // In favorites mode the unfiltered cursor is closed before it is replaced,
                        // so only the favorites query's rows are read.
                        if (favoritesOnly) {
                            cursorConference.close()
                            cursorConference = db.rawQuery(
                                "SELECT " +
                                        "AI.id, AI.categoryId, AI.additionalSpeakers, AI.title, AI.descriptionText, AI.endD, AI.start, R.id AS roomId, R.name AS roomName, AF.id, AI.ratable, AI.showRate, " +
                                        "AC.color, AI.askable, AC.name, AI.speakerType, R.color, R.textColor, AC.textColor, AI.hideDate, AI.latitude, AI.longitude, AI.highlighted, AI.amountLimit, AI.usedCounter, " +
                                        "AI.canRegister, AI.participants, AI.amountLimitPerRegister, AI.highlightedColor, AI.photo, AI.showHighlightedLogoList, AI.groupIds, AI.agendaItemSpeakers, AI.streamType, AI.streamCode, AI.streamPassword, AI.chatRoomId, AI.version " +
                                        "FROM AgendaItems AS AI " +
                                        "LEFT JOIN AgendaCategories as AC ON AI.categoryId = AC.id " +
                                        "LEFT JOIN Room AS R ON AI.roomId = R.id " +
                                        "LEFT JOIN AgendaFavorites AS AF ON AF.idAgendaItem = AI.id " +
                                        "WHERE start >= ? AND start < ? AND filter = 1 AND (AF.id != 0 " + myAgendaData + ") " +
                                        "AND (groupIds is null OR groupIds  = '' OR groupIds LIKE " + agendaGroupQueryParam + ") " +
                                        "AND (AI.title LIKE ? OR AI.descriptionText LIKE ? OR AI.additionalSpeakers LIKE ?) " +
                                        "ORDER BY R.position, AI.roomId, AI.start, AI.id",
                                arrayOf(startDate.toString(), endDate.toString(), searchQuery, searchQuery, searchQuery)
                            )
                        }
                    }

                    filterType == 3 -> {
                        cursorConference = db.rawQuery(
                            "SELECT " +
                                    "AI.id, AI.categoryId, AI.additionalSpeakers, AI.title, AI.descriptionText, AI.endD, AI.start, R.id AS roomId, R.name AS roomName, AF.id, AI.ratable, AI.showRate," +
                                    " AC.color, AI.askable, AC.name, AI.speakerType, R.color, R.textColor, AC.textColor, AI.hideDate, AI.latitude, AI.longitude, AI.highlighted, AI.amountLimit, AI.usedCounter," +
                                    " AI.canRegister, AI.participants, AI.amountLimitPerRegister, AI.highlightedColor, AI.photo, AI.showHighlightedLogoList, AI.groupIds, AI.agendaItemSpeakers, AI.streamType, AI.streamCode, AI.streamPassword, AI.chatRoomId, AI.version " +
                                    "FROM AgendaItems AS AI " +
                                    "LEFT JOIN AgendaCategories as AC ON AI.categoryId = AC.id " +
                                    "LEFT JOIN Room AS R ON AI.roomId = R.id " +
                                    "LEFT JOIN AgendaFavorites AS AF ON AF.idAgendaItem = AI.id " +
                                    "WHERE start >= ? AND start < ? AND filter = 1 " +
                                    "AND (groupIds is null OR groupIds  = '' OR groupIds LIKE " + agendaGroupQueryParam + ") " +
                                    "AND (AI.title LIKE ? OR AI.descriptionText LIKE ? OR AI.additionalSpeakers LIKE ?) " +
                                    "ORDER BY AC.position, AC.name, AI.start, AI.id",
                            arrayOf(startDate.toString(), endDate.toString(), searchQuery, searchQuery, searchQuery)
                        )

                        if (favoritesOnly) {
                            cursorConference.close()
                            cursorConference = db.rawQuery(
                                "SELECT " +
                                        "AI.id, AI.categoryId, AI.additionalSpeakers, AI.title, AI.descriptionText, AI.endD, AI.start, R.id AS roomId, R.name AS roomName, AF.id, AI.ratable, AI.showRate, " +
                                        "AC.color, AI.askable, AC.name, AI.speakerType, R.color, R.textColor, AC.textColor, AI.hideDate, AI.latitude, AI.longitude, AI.highlighted, AI.amountLimit, AI.usedCounter, " +
                                        "AI.canRegister, AI.participants, AI.amountLimitPerRegister, AI.highlightedColor, AI.photo, AI.showHighlightedLogoList, AI.groupIds, AI.agendaItemSpeakers, AI.streamType, AI.streamCode, AI.streamPassword, AI.chatRoomId, AI.version " +
                                        "FROM AgendaItems AS AI " +
                                        "LEFT JOIN AgendaCategories as AC ON AI.categoryId = AC.id " +
                                        "LEFT JOIN Room AS R ON AI.roomId = R.id " +
                                        "LEFT JOIN AgendaFavorites AS AF ON AF.idAgendaItem = AI.id " +
                                        "WHERE start >= ? AND start < ? AND filter = 1 AND (AF.id != 0 " + myAgendaData + ") " +
                                        "AND (groupIds is null OR groupIds  = '' OR groupIds LIKE " + agendaGroupQueryParam + ") " +
                                        "AND (AI.title LIKE ? OR AI.descriptionText LIKE ? OR AI.additionalSpeakers LIKE ?) " +
                                        "ORDER BY AC.position, AC.name, AI.start, AI.id",
                                arrayOf(startDate.toString(), endDate.toString(), searchQuery, searchQuery, searchQuery)
                            )
                        }
                    }

                    else -> {
                        cursorConference = db.rawQuery(
                            "SELECT " +
                                    "AI.id, AI.categoryId, AI.additionalSpeakers, AI.title, AI.descriptionText, AI.endD, AI.start, R.id AS roomId, R.name AS roomName, AF.id, AI.ratable, AI.showRate," +
                                    " AC.color, AI.askable, AC.name, AI.speakerType, R.color, R.textColor, AC.textColor, AI.hideDate, AI.latitude, AI.longitude, AI.highlighted, AI.amountLimit, AI.usedCounter," +
                                    " AI.canRegister, AI.participants, AI.amountLimitPerRegister, AI.highlightedColor, AI.photo, AI.showHighlightedLogoList, AI.groupIds, AI.agendaItemSpeakers, AI.streamType, AI.streamCode, AI.streamPassword, AI.chatRoomId, AI.version " +
                                    "FROM AgendaItems AS AI " +
                                    "LEFT JOIN AgendaCategories as AC ON AI.categoryId = AC.id " +
                                    "LEFT JOIN Room AS R ON AI.roomId = R.id " +
                                    "LEFT JOIN AgendaFavorites AS AF ON AF.idAgendaItem = AI.id " +
                                    "WHERE start >= ? AND start < ? AND filter = 1  " +
                                    "AND (groupIds is null OR groupIds  = '' OR groupIds LIKE " + agendaGroupQueryParam + ") " +
                                    "AND (AI.title LIKE ? OR AI.descriptionText LIKE ? OR AI.additionalSpeakers LIKE ?) " +
                                    "ORDER BY AI.start, R.name, AI.id",
                            arrayOf(startDate.toString(), endDate.toString(), searchQuery, searchQuery, searchQuery)
                        )

                        if (favoritesOnly) {
                            cursorConference.close()
                            cursorConference = db.rawQuery(
                                "SELECT " +
                                        "AI.id, AI.categoryId, AI.additionalSpeakers, AI.title, AI.descriptionText, AI.endD, AI.start, R.id AS roomId, R.name AS roomName, AF.id, AI.ratable, AI.showRate, " +
                                        "AC.color, AI.askable, AC.name, AI.speakerType, R.color, R.textColor, AC.textColor, AI.hideDate, AI.latitude, AI.longitude, AI.highlighted, AI.amountLimit, AI.usedCounter, " +
                                        "AI.canRegister, AI.participants, AI.amountLimitPerRegister, AI.highlightedColor, AI.photo, AI.showHighlightedLogoList, AI.groupIds, AI.agendaItemSpeakers, AI.streamType, AI.streamCode, AI.streamPassword, AI.chatRoomId, AI.version " +
                                        "FROM AgendaItems AS AI " +
                                        "LEFT JOIN AgendaCategories as AC ON AI.categoryId = AC.id " +
                                        "LEFT JOIN Room AS R ON AI.roomId = R.id " +
                                        "LEFT JOIN AgendaFavorites AS AF ON AF.idAgendaItem = AI.id " +
                                        "WHERE start >= ? AND start < ? AND filter = 1 AND (AF.id != 0 " + myAgendaData + ") " +
                                        "AND (groupIds is null OR groupIds  = '' OR groupIds LIKE " + agendaGroupQueryParam + ") " +
                                        "AND (AI.title LIKE ? OR AI.descriptionText LIKE ? OR AI.additionalSpeakers LIKE ?) " +
                                        "ORDER BY AI.start, R.name, AI.id",
                                arrayOf(startDate.toString(), endDate.toString(), searchQuery, searchQuery, searchQuery)
                            )
                        }
                    }
                }

                // The column order of the SELECTs must match what agendaItemWithRoomFromCursor
                // reads.
                cursorConference.moveToFirst()
                val agendaItems = ArrayList<AgendaItem>()
                while (!cursorConference.isAfterLast) {
                    agendaItems.add(conferenceDatabase.agendaItemWithRoomFromCursor(cursorConference))
                    cursorConference.moveToNext()
                }

                cursorConference.close()

                // Speakers are attached before speakersText is built further down, which reads
                // agendaItem.speakers.
                conferenceDatabase.attachSpeakers(agendaItems)
                agendaDay.items = agendaItems
            }

            // Days with no matching items after search, group, favorites and filter conditions are
            // dropped, so no empty pages or calendar markers appear.
            val daysToRemove = ArrayList<AgendaDay>()
            for(i in agendaDays.indices) {
                if(agendaDays[i].items.isEmpty()) {
                    daysToRemove.add(agendaDays[i])
                }
            }
            agendaDays.removeAll(daysToRemove.toSet())

            // inMyAgenda comes from the user preferences copy of "myAgendaItems". A missing or
            // malformed value gives an empty array, so no item is marked.
            var myAgendaItems: JSONArray
            try {
                myAgendaItems = JSONArray(userSettings?.preferences?.getString("myAgendaItems", ""))
            } catch (ex: Exception) {
                myAgendaItems = JSONArray()
            }
            // The calendar marker drawable uses the configured accent color, or the app's accent2
            // color when none is configured.
            tintDrawable?.setTint(MKApp.instance!!.appConfig?.accentColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2))
            for (agendaDay in agendaDays) {
                for (agendaItem in agendaDay.items) {
                    agendaItem.startTimeText = DateFormats.formatTimestamp(timeZoneId, ((agendaItem.startDate?.time ?: 0L) / 1000).toInt(), DateFormats.timeFormat)

                    // Negative availability is clamped to zero. Example: amountLimit 10 and
                    // usedCounter 12 give "0/10".
                    var availableCount = agendaItem.amountLimit - agendaItem.usedCounter
                    if (availableCount < 0) availableCount = 0

                    agendaItem.availabilityText = availableCount.toString() + "/" + agendaItem.amountLimit

                    // Linear scan of the id array for each item. The first match sets the flag.
                    var isInFavorites = false
                    for (j in 0 until myAgendaItems.length()) {
                        val aId = myAgendaItems.optInt(j)
                        if (aId == agendaItem.id) {
                            isInFavorites = true
                            break
                        }
                    }
                    agendaItem.inMyAgenda = isInFavorites
                    agendaItem.speakersText = ""
                    // Speaker names are joined with ", ". This relies on attachSpeakers having
                    // filled speakers above.
                    for(i in agendaItem.speakers.indices) {
                        if(i != 0) {
                            agendaItem.speakersText += ", "
                        }
                        val speaker : Speaker = agendaItem.speakers[i]
                        agendaItem.speakersText += speaker.name
                    }
                }
            }

            // one calendar marker per agenda day
            for (agendaDay in agendaDays) {
                val calendar = Calendar.getInstance()
                calendar.time = agendaDay.date ?: Date()
                events.add(EventDay(calendar, tintDrawable))
            }

            return@withContext agendaDays
        }

        // The calendar button only appears when there are more than three days to jump between.
        binding?.buttonCalendar?.let { it.isVisible = data.size > 3 }

        binding?.calendar?.setEvents(events)

        // Marks the end of the database work, so a later sync error may stop the spinner again.
        isDataLoaded = false
        if (activity != null) {
            // The empty-state text is chosen for the current mode so it reads correctly whether
            // the list is empty from favorites filtering or in general.
            if(data.isEmpty()) {
                binding?.pager?.visibility = View.GONE
                binding?.emptyState?.textView?.visibility = View.VISIBLE
            } else {
                binding?.pager?.visibility = View.VISIBLE
                binding?.emptyState?.textView?.visibility = View.GONE
            }
            if (favoritesOnly) {
                binding?.emptyState?.textView?.setText(R.string.empty_favorites)
            } else {
                binding?.emptyState?.textView?.setText(R.string.empty_agenda)
            }
            // Assigned before the adapter update, so the tab mediator labels tabs from the same
            // list the pager now holds.
            agendaItems = data
            val pagerAdapter = adapter
            if (pagerAdapter != null) {
                for (agendaDay in agendaItems) {
                    agendaDay.refreshKey = Random.nextLong(1000000000L)
                }
                // The diff is computed against the adapter's old list before that list is
                // replaced. Clearing it first would compare an empty list.
                val diffCallback = DiffUtilCallback(pagerAdapter.items, agendaItems)
                val diffResult = DiffUtil.calculateDiff(diffCallback)
                pagerAdapter.items.clear()
                pagerAdapter.items.addAll(agendaItems)
                // Sends fine-grained change notifications. Binds that carry payloads refresh an
                // existing day fragment in onBindViewHolder instead of recreating it.
                diffResult.dispatchUpdatesTo(pagerAdapter)
            }
            // Runs once per fragment instance, so reloads from search or filters do not move the
            // pager.
            if (isFirstLoad) {
                isFirstLoad = false
                var foundToday = false
                for (i in agendaItems.size - 1 downTo 1) {
                    val itemDate = agendaItems[i].date
                    if (app.utils.AppUtils.isSameDay(itemDate, Date())) {
                        binding?.pager?.setCurrentItem(i, false)
                        foundToday = true
                        break
                    }
                }
                if (!foundToday) {
                    // no later day is today: show the day closest to today
                    val today = app.utils.AppUtils.startOfDay(Date())
                    val distances = ArrayList<Long>()
                    for (agendaDay in agendaItems) {
                        distances.add(abs(today.time - agendaDay.date.time))
                    }
                    distances.minOrNull()?.let { closest ->
                        binding?.pager?.setCurrentItem(distances.indexOf(closest), false)
                    }
                }
            }

            // Leaves the spinner running while a server sync is still pending; the sync callbacks
            // decide when to stop it.
            if (!isRefreshing) {
                binding?.swipeRefresh?.isRefreshing = false
                binding?.swipeRefresh?.isEnabled = false
            }
        }

        app.utils.AppUtils.fadeIn(binding?.pager)
    }

    /**
     * Hides every item already in the menu, then adds the agenda actions, so only this screen's
     * actions stay visible.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            item.isVisible = false
        }
        inflater.inflate(R.menu.menu_agenda, menu)

        agendaMenuItem = menu.findItem(R.id.nav_agenda)
        favoriteMenuItem = menu.findItem(R.id.nav_agenda_favorite)
        filterMenuItem = menu.findItem(R.id.nav_filter)
        tagMenuItem = menu.findItem(R.id.nav_tag)

        // Reapplies the flags that checkFilters may have computed before these menu items existed.
        filterMenuItem?.isVisible = showFilterItem
        tagMenuItem?.isVisible = showTagItem
        var showFavorites = false
        if (userSettings != null) {
            showFavorites = userSettings!!.preferences.getBoolean("fav", false)
        }

        // Only one of the two toggle items is visible. With the "fav" preference on, the favorite
        // item shows, and tapping it returns to the full agenda.
        agendaMenuItem?.isVisible = !showFavorites
        favoriteMenuItem?.isVisible = showFavorites

        if (hasActiveFilters) filterMenuItem?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_filter_off_24dp)
        else filterMenuItem?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_filter_24dp)

        val searchItem = menu.findItem(R.id.nav_search)
        searchView = searchItem?.actionView as? SearchView
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Every keystroke stores the text and reloads, so the next query filters by it.
            // Returning false keeps the SearchView's default handling.
            override fun onQueryTextChange(newText: String): Boolean {
                searchQuery = newText
                loadData()
                return false
            }
        })
    }

    /**
     * Every branch falls through to return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Switches to favorites mode, stores the choice in preferences and reloads.
            R.id.nav_agenda -> {
                agendaMenuItem?.isVisible = false
                favoriteMenuItem?.isVisible = true
                userSettings?.preferences?.putBoolean("fav", true)
                favoritesOnly = true
                loadData()
            }

            // Switches back to the full agenda and stores that choice.
            R.id.nav_agenda_favorite -> {
                agendaMenuItem?.isVisible = true
                favoriteMenuItem?.isVisible = false
                userSettings?.preferences?.putBoolean("fav", false)
                favoritesOnly = false
                loadData()
            }

            R.id.nav_filter -> {
                // The dialog edits this category list. On dismiss the same objects are checked
                // again to update the filter icon before reloading.
                val agendaCategories = ConferenceDatabase.getAgendaCategories() ?: return false

                FilterDialog().let {
                    it.onDismiss = {
                        hasActiveFilters = false
                        for(item in agendaCategories) {
                            if(!item.checked) {
                                hasActiveFilters = true
                            }
                        }
                        if(hasActiveFilters) filterMenuItem?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_filter_off_24dp)
                        else filterMenuItem?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_filter_24dp)
                        favoritesOnly = favoritesOnly
                        loadData()
                    }
                    it.filters = agendaCategories
                    it.title = null
                    it.show(childFragmentManager, "Dialog")
                }
            }

            R.id.nav_refresh -> refreshAgenda()

            R.id.nav_tag -> {
                // Offers tag names as a list dialog. The selection is handled by
                // SearchSuggestionClickListener with the same names array.
                val tagsList = ConferenceDatabase.getTags()

                val choices = Array(tagsList.size) { index ->
                    tagsList[index].name
                }

                MaterialAlertDialogBuilder(requireContext()).run {
                    setTitle(getString(R.string.choose))
                    setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                    setItems(choices, SearchSuggestionClickListener(this@AgendaFragment, choices))
                    show()
                }
            }
        }
        return false
    }

    /**
     * Looks up each required view in turn and records its id in missingId. If any lookup returns
     * null, the run block exits and the exception names that view. If all are found, the binding
     * is built and its root returned from inside the block.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_agenda, container, false)
        var missingId = R.id.buttonCalendar
        run {
            val materialButtonCalendarFilter = rootView.findViewById<MaterialButton>(R.id.buttonCalendar) ?: return@run
            missingId = R.id.buttonCalendarClose
            val materialButtonCalendarClose = rootView.findViewById<MaterialButton>(R.id.buttonCalendarClose) ?: return@run
            missingId = R.id.calendarLayout
            val constraintLayoutCalendarView = rootView.findViewById<ConstraintLayout>(R.id.calendarLayout) ?: return@run
            missingId = R.id.calendarView
            val calendarView = rootView.findViewById<CalendarView>(R.id.calendarView) ?: return@run
            missingId = R.id.empty
            val emptyView = rootView.findViewById<TextView>(R.id.empty) ?: return@run
            val emptyStateBinding = EmptyTextBinding(emptyView, emptyView)
            missingId = R.id.swipeRefreshLayoutAgenda
            val swipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutAgenda) ?: return@run
            missingId = R.id.tabLayout
            val tabLayout = rootView.findViewById<TabLayout>(R.id.tabLayout) ?: return@run
            missingId = R.id.viewPagerAgenda
            val pager = rootView.findViewById<ViewPager2>(R.id.viewPagerAgenda) ?: return@run
            binding = CalendarScreenBinding(rootView as ConstraintLayout, materialButtonCalendarFilter, materialButtonCalendarClose, constraintLayoutCalendarView, calendarView, emptyStateBinding, swipeRefreshLayout, tabLayout, pager)
            setHasOptionsMenu(true)
            // This return leaves onCreateView itself, so the throw below is reached only when a
            // view is missing.
            return binding!!.root
        }
        throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (favoritesOnly) {
            binding?.emptyState?.textView?.setText(R.string.empty_favorites)
        } else {
            binding?.emptyState?.textView?.setText(R.string.empty_agenda)
        }
        binding?.swipeRefresh?.setColorSchemeColors(MKApp.instance!!.appConfig?.accentColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2))
        binding?.swipeRefresh?.isEnabled = false
        binding?.tabs?.setBackgroundColor(MKApp.instance!!.appConfig?.primaryColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary))
        adapter = AgendaPagerAdapter(this)
        binding?.pager?.adapter = adapter
        // The pager stays hidden until getDataFromDb decides between the pager and the empty
        // state.
        binding?.pager?.visibility = View.GONE

        // Tab labels are weekday dates formatted in the conference timezone from the fragment's
        // agendaItems at the same position.
        TabLayoutMediator(binding!!.tabs, binding!!.pager
        ) { tab: TabLayout.Tab, position: Int ->
            val agendaDay = agendaItems[position]
            tab.text = DateFormats.formatTimestamp(getTimeZone(), (agendaDay.date.time / 1000).toInt(), DateFormats.weekdayDateFormat)
        }.attach()

        // A true value triggers a reload and is then reset to false, so each refresh request is
        // handled once.
        EventBus.refreshEvent().observe(viewLifecycleOwner) {
            if(it == true) {
                loadData()
                EventBus.refreshEvent().value = false
            }
        }

        binding?.buttonCalendar?.let { app.utils.AppUtils.tintButton(it, MKApp.instance!!.appConfig?.accentColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2)) }
        binding?.buttonCalendarClose?.let { app.utils.AppUtils.tintButton(it, MKApp.instance!!.appConfig?.accentColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2)) }
        binding?.calendar?.setHeaderColor(MKApp.instance!!.appConfig?.primaryColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary))
        binding?.buttonCalendar?.let { it.isVisible = false }
        // Opens the calendar overlay by making it visible at zero alpha and fading it in.
        binding?.buttonCalendar?.setOnClickListener {
            binding?.layout?.let { it.isVisible = true }
            binding?.layout?.alpha = 0.0f
            binding?.layout?.let {
                app.utils.AppUtils.fadeIn(it, onEnd = {
                    binding?.layout?.let { layout -> layout.isVisible = true }
                    Unit
                })
            }
        }
        // Closes the overlay with a fade-out and hides it when the animation ends.
        binding?.buttonCalendarClose?.setOnClickListener {
            binding?.layout?.let { it.isVisible = true }
            binding?.layout?.alpha = 1.0f
            binding?.layout?.let {
                app.utils.AppUtils.fadeOut(it, onEnd = {
                    binding?.layout?.let { layout -> layout.isVisible = false }
                    Unit
                })
            }
        }
        binding?.calendar?.setOnDayClickListener(object : OnDayClickListener {
            override fun onDayClick(eventDay: EventDay) {
                // Finds the loaded day with the same calendar date as the tapped day. If none
                // matches, the pager does not move, but the overlay still closes.
                val fullDay = agendaItems.find { app.utils.AppUtils.isSameDay(it.date.time, eventDay.calendar.time.time) }
                fullDay?.let {
                    val index = agendaItems.indexOf(it)
                    binding?.pager?.setCurrentItem(index, false)
                }

                binding?.layout?.let { it.isVisible = true }
                binding?.layout?.alpha = 1.0f
                binding?.layout?.let {
                    app.utils.AppUtils.fadeOut(it, onEnd = {
                        binding?.layout?.let { layout -> layout.isVisible = false }
                        Unit
                    })
                }
            }
        })

        loadData()
    }

    /**
     * Pages are keyed by each AgendaDay's id (a start timestamp in seconds), so getItemId and
     * containsItem agree and the base adapter can keep fragments for days that stay in the list.
     */
    inner class AgendaPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment.childFragmentManager, fragment.lifecycle) {
        val items = ArrayList<AgendaDay>()

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemId(position: Int): Long {
            return items[position].id.toLong()
        }

        /**
         * On a bind with payloads, it looks for the existing page fragment by the "f" plus item-id
         * tag that FragmentStateAdapter gives its fragments. If it finds one, it updates the items
         * in place. If not, or when there are no payloads, it falls back to a normal bind.
         */
        override fun onBindViewHolder(holder: FragmentViewHolder, position: Int, payloads: MutableList<Any>) {
            if(payloads.isNotEmpty()) {
                val tag = "f" + holder.itemId
                var fragment = activity?.supportFragmentManager?.fragments?.flatMap { x -> x.childFragmentManager.fragments }?.findLast { x -> x.tag == tag }
                if(fragment != null) {
                    (fragment as? AgendaDetailFragment)?.favoritesOnly = favoritesOnly
                    (fragment as? AgendaDetailFragment)?.setAgendaItems(items[position].items)
                } else {
                    onBindViewHolder(holder, position)
                }

            } else {
                onBindViewHolder(holder, position)
            }
        }

        override fun containsItem(itemId: Long): Boolean {
            return items.find { it.id.toLong() == itemId } != null
        }

        /**
         * Each new page gets its day's items, the current agendaMode as itemLimit, and the current
         * favorites flag.
         */
        override fun createFragment(position: Int): Fragment {
            val agendaItems = items[position].items
            val fragment = AgendaDetailFragment()
            fragment.itemLimit = agendaMode
            fragment.agendaItems = agendaItems
            fragment.favoritesOnly = favoritesOnly
            return fragment
        }
    }

    companion object
}
