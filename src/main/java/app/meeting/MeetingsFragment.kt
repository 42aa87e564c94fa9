/*
 * Shows the user's conference meetings as one tab per event day in a ViewPager2, and lets the user
 * pick whether times show in the device or the event time zone. The stored settings are read
 * through getUserSettings().configStore, under the keys "timezone", "timezoneType" and
 * "meetings_notifications". A "refresh-meetings" local broadcast, a successful return from the
 * new-meeting screen, a time-zone switch or the view setup all reach loadMeetings or
 * refreshTimeSlots. refreshTimeSlots runs RefreshMeetingsJob and then refreshes every day page
 * that the pager adapter has registered in meetingFragments. Reminder alarms are kept in step with
 * the notification toggle in the options menu.
 */
package app.meeting

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import app.base.BaseFragment
import app.ui.binding.TabsBinding
import app.conference.ApiClient
import app.conference.ConferenceDatabase
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.events.api.EventDays

import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.meeting.MeetingActivity
import pl.elnobex.mkonferencja.meeting.MeetingTimeSlotsActivity
import pl.elnobex.mkonferencja.receiver.AlarmReceiver
import app.utils.AppUtils.isSameDay
import app.utils.AppUtils.showAlert
import app.utils.AppUtils.showToast
import app.utils.log
import app.utils.AppUtils.isEmpty
import app.utils.AppUtils.tintButton

class MeetingsFragment : BaseFragment<TabsBinding>() {

    /**
     * Day starts in epoch milliseconds, taken from EventDays.getDayStarts. The pager uses them as
     * its item count, page ids and tab labels, so they must be filled before the adapter is
     * attached.
     */
    var days = mutableListOf<Long>()

    /** The day starts of the tabs; the same list as [days]. */
    val dayTimestamps: MutableList<Long>
        get() = days
    /**
     * Stays null until onViewCreated. Because of that, the first updateTimezoneSelection call,
     * which comes before the adapter is created, does not notify it.
     */
    var pagerAdapter: MeetingDaysAdapter? = null
    var dateFormat: SimpleDateFormat? = null
    /**
     * Set in onCreateOptionsMenu. While it is null, the toggle still stores the flag and changes
     * alarms, but the icon is not updated.
     */
    var notifyMenuItem: MenuItem? = null

    /**
     * Any local broadcast with the action "refresh-meetings" reloads the meetings from the server.
     */
    val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadMeetings()
        }
    }

    /**
     * Registered here and unregistered in onDestroy, so the receiver stays live while the view is
     * destroyed and recreated.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            refreshReceiver,
            IntentFilter("refresh-meetings")
        )
    }

    /**
     * The icon shows the stored "meetings_notifications" flag. A missing setting or a missing flag
     * counts as off.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_meeting, menu)
        notifyMenuItem = menu.findItem(R.id.nav_notifi_meeting)
        if (getUserSettings()?.configStore?.getBoolean(
                "meetings_notifications",
                false
            ) == true
        ) {
            notifyMenuItem?.setIcon(R.drawable.ic_notifications_active)
            return
        }
        notifyMenuItem?.setIcon(R.drawable.ic_notifications_off)
    }

    /**
     * Builds TabsBinding by hand. Each required view is looked up, and a missing one throws a
     * NullPointerException that names its resource id.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_meetings, container, false)

        val timeButton = rootView.findViewById<MaterialButton>(R.id.buttonTime)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.buttonTime))
        val fab = rootView.findViewById<FloatingActionButton>(R.id.fabNewMeeting)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.fabNewMeeting))
        val radioGroup = rootView.findViewById<RadioGroup>(R.id.radioGroupTimezones)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.radioGroupTimezones))
        val radioButton1 = rootView.findViewById<MaterialRadioButton>(R.id.radioTimezoneDevice)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.radioTimezoneDevice))
        val radioButton2 = rootView.findViewById<MaterialRadioButton>(R.id.radioTimezoneEvent)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.radioTimezoneEvent))
        val tabs = rootView.findViewById<TabLayout>(R.id.tabLayout)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.tabLayout))
        val viewPager = rootView.findViewById<ViewPager2>(R.id.viewPager)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.viewPager))

        // The arguments are positional, so their order must match TabsBinding's constructor
        // parameters.
        binding = TabsBinding(
            rootView as ConstraintLayout,
            timeButton,
            fab,
            radioGroup,
            radioButton1,
            radioButton2,
            tabs,
            viewPager
        )

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)
        return binding?.rootLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        removeChildFragments()
        LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(refreshReceiver)
    }

    /**
     * Decides which zone is used and whether the user may choose. The event zone falls back to
     * "UTC" when settings are missing. meetingType 1 hides the choice and forces the event zone
     * with type 0.
     */
    fun updateTimezoneSelection() {
        val eventTimeZone = TimeZone.getTimeZone(getUserSettings()?.timezone ?: "UTC")

        if (getUserSettings()?.meetingType == 1) {
            binding?.radioGroup?.visibility = View.GONE
            (getUserSettings()?.configStore?.putString("timezone", eventTimeZone.id))
            getUserSettings()?.configStore?.putLong("timezoneType", 0L)
            return
        }

        val timezone = getUserSettings()?.configStore?.getString("timezone", "")
        val deviceTimeZone = Calendar.getInstance().timeZone
        val timezoneType = getUserSettings()?.configStore?.getLong("timezoneType", 0L)
        // An empty stored zone defaults to the event zone and marks the type as event (0).
        val selectedTimezone = if (isEmpty(timezone)) {
            val tzid = eventTimeZone.id
            getUserSettings()?.configStore?.putString("timezone", tzid)
            getUserSettings()?.configStore?.putLong("timezoneType", 0L)
            TimeZone.getTimeZone(tzid)
        } else {
            (TimeZone.getTimeZone(timezone))
        }

        // The chooser is shown only when the two zones have different rules. Example: device
        // Europe/Warsaw and event UTC. When the rules match, the choice is forced back to the
        // event zone.
        if (!deviceTimeZone.hasSameRules(eventTimeZone)) {
            binding?.radioGroup?.visibility = View.VISIBLE
        } else {
            binding?.radioGroup?.visibility = View.GONE
            (getUserSettings()?.configStore?.putString("timezone", eventTimeZone.id))
            getUserSettings()?.configStore?.putLong("timezoneType", 0L)
        }

        // Type 1 means the device zone was chosen, and any other value, including null, selects
        // the event button. The checked states are set before this call attaches new listeners, so
        // on the first call no listener is fired.
        if (timezoneType == null || timezoneType != 1L) {
            binding?.radioButton2?.isChecked = true
        } else {
            binding?.radioButton1?.isChecked = true
            // When device time was chosen but the device has since moved to a zone with other
            // rules, the stored id follows the device.
            if (!deviceTimeZone.hasSameRules(selectedTimezone)) {
                (getUserSettings()?.configStore?.putString("timezone", deviceTimeZone.id))
            }
        }

        binding?.radioButton1?.setOnCheckedChangeListener(
            TimezoneSwitchListener(0, this, deviceTimeZone)
        )
        binding?.radioButton2?.setOnCheckedChangeListener(
            TimezoneSwitchListener(1, this, eventTimeZone)
        )
        (pagerAdapter?.notifyDataSetChanged())
    }

    /**
     * Builds, for each meeting in the range 0 to Int.MAX_VALUE, the same PendingIntent that
     * scheduleAlarms uses: the AlarmReceiver component and request code 400000 + id. For id 17
     * that code is 400017. PendingIntent matching ignores extras, so this intent matches the
     * scheduled one and cancel removes it.
     */
    fun cancelAlarms() {
        val meetingApi = (MKApp.instance!!).meetingApi
        val alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager?

        for (meeting in meetingApi.getMeetingsInRange(0, Int.MAX_VALUE)) {
            val alarmIntent = Intent(context, AlarmReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(
                context, 400000 + meeting.id,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager?.cancel(pendingIntent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Does nothing when the user is not logged in. The pending call is kept in currentRequest
     * until either callback clears it.
     */
    fun loadMeetings() {
        val userApi = UserApi(this.activity)
        if (!userApi.isLoggedIn) return

        currentRequest = (MKApp.instance!!).meetingApi
            .fetchIntegratedMeetings(object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject?) {
                    val result = data as JSONObject?
                    this@MeetingsFragment.currentRequest = null
                    if (activity != null) {
                        // Time slots are refreshed on success and on error alike, so local data is
                        // shown even when the fetch fails. The step is skipped once the fragment
                        // has no activity.
                        refreshTimeSlots(this@MeetingsFragment)
                    }
                }

                override fun onError(error: ApiClient.ApiResponse) {
                    this@MeetingsFragment.currentRequest = null
                    if (activity != null) {
                        refreshTimeSlots(this@MeetingsFragment)
                    }
                }
            })
    }

    /**
     * Mode 0 is attached to the device-zone button and stores type 1. Mode 1 is attached to the
     * event-zone button and stores type 0. Only the button that becomes checked acts, so switching
     * inside the radio group triggers a single refresh.
     */
    class TimezoneSwitchListener(
        @JvmField
        val mode: Int,
        @JvmField
        val fragment: MeetingsFragment,
        @JvmField
        val zone: TimeZone
    ) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            when (mode) {
                0 -> if (isChecked) {
                    fragment.getUserSettings()?.configStore?.putString("timezone", zone.id)
                    (fragment.getUserSettings()
                        ?.configStore?.putLong("timezoneType", 1L))
                    refreshTimeSlots(fragment)
                }

                1 -> if (isChecked) {
                    (fragment.getUserSettings()
                        ?.configStore?.putString("timezone", zone.id))
                    fragment.getUserSettings()?.configStore?.putLong("timezoneType", 0L)
                    refreshTimeSlots(fragment)
                }

                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Times are compared in seconds, so meeting.start is in epoch seconds. Only meetings with
     * meetingStatus 1 that start at least 900 seconds from now get an alarm.
     */
    fun scheduleAlarms() {
        val meetingApi = MKApp.instance!!.meetingApi
        val applicationContext = requireContext().applicationContext
        val currentUser = UserApi(applicationContext).loadCurrentUser()
        val alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager?

        for (meeting in meetingApi.getMeetingsInRange(0, Int.MAX_VALUE)) {
            if (meeting.start - 900 >= System.currentTimeMillis() / 1000 && meeting.meetingStatus == 1) {
                val meetingIntent = Intent(context, AlarmReceiver::class.java)
                meetingIntent.putExtra("meeting", meeting)
                meetingIntent.putExtra("meetingId", meeting.id)
                meetingIntent.putExtra("slug", MKApp.instance!!.config.conferenceId)
                meetingIntent.putExtra("type", "meeting")

                val sb = StringBuilder()
                sb.append(getString(R.string.meeting))
                sb.append(" - ")
                // The title names the other party: the creator, or the invited participant when
                // the current user created the meeting.
                var groupId = meeting.createdBy
                if (groupId == currentUser?.id) {
                    groupId = meeting.invited
                }
                sb.append(ConferenceDatabase.getParticipant(context, groupId)?.title)
                meetingIntent.putExtra("title", sb.toString())

                // This uses the same request code as cancelAlarms. FLAG_UPDATE_CURRENT replaces
                // the extras of an existing alarm intent for the same meeting instead of creating
                // a second one.
                val pendingIntent = PendingIntent.getBroadcast(
                    context, 400000 + meeting.id,
                    meetingIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                // Remind 15 minutes before the meeting starts
                val rainCheckOffset = 60 * 15
                // The value converts to milliseconds. Example: start 1,000,000 s gives
                // 1,000,000,000 − 900,000 = 999,100,000 ms.
                val triggerAt = meeting.start * 1000L - rainCheckOffset * 1000L

                alarmManager?.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
            }
        }
    }

    /**
     * Reads the current flag, switches the icon, shows a toast, cancels or schedules the alarms,
     * and only then stores the inverted flag.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.nav_notifi_meeting) {
            val isNotificationOn =
                getUserSettings()?.configStore?.getBoolean("meetings_notifications", false) == true
            if (isNotificationOn) {
                (notifyMenuItem?.setIcon(R.drawable.ic_notifications_off))
                showToast(
                    this,
                    getString(R.string.alert_meetings_notifications_off)
                )
                cancelAlarms()
            } else {
                (notifyMenuItem?.setIcon(R.drawable.ic_notifications_active))
                showToast(
                    this,
                    getString(R.string.alert_meetings_notifications_on)
                )
                scheduleAlarms()
            }
            (getUserSettings()?.configStore?.putBoolean(
                "meetings_notifications",
                !isNotificationOn
            ))
        }
        return false
    }

    /**
     * Re-runs the time-zone check on every resume, because the device zone may have changed while
     * the fragment was away.
     */
    override fun onResume() {
        super.onResume()
        updateTimezoneSelection()
        val timeNow = System.currentTimeMillis()
        val timeZone = TimeZone.getTimeZone(getUserSettings()?.timezone ?: "UTC")
        // The offset is the zone's raw offset plus one hour when meetingDateToMillis falls in
        // daylight time. Example: raw 3,600,000 plus DST gives 7,200,000 ms.
        val dstOffset = timeZone.rawOffset
        var offset = dstOffset
        if (timeZone.inDaylightTime(Date(getUserSettings()?.meetingDateToMillis ?: 0L))) {
            offset += 3600000
        }
        val calendarTo = Calendar.getInstance()
        calendarTo.timeInMillis = (getUserSettings()?.meetingDateToMillis ?: 0L) - offset
        // Field 5 is Calendar.DATE, so this adds one day. Both buttons are hidden once now is past
        // the end of the last meeting day.
        calendarTo.add(5, 1)
        if (timeNow > calendarTo.timeInMillis) {
            binding?.actionButton?.visibility = View.GONE
            binding?.addFab?.visibility = View.GONE
        }

        // The login alert appears on every resume while the user is logged out.
        val userApi = UserApi(this.activity)
        if (!userApi.isLoggedIn) {
            showAlert(
                this, getString(R.string.alert_chat_must_be_login)
            )
        }
    }

    /**
     * Reloads the meetings only when MeetingActivity finishes with RESULT_OK.
     */
    var activityLauncher: ActivityResultLauncher<Intent>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateTimezoneSelection()
        activityLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    loadMeetings()
                }
            }

        // Gives the add button a single tint: the configured accent color, or R.color.accent2 when
        // there is none.
        binding?.addFab?.let { addFab ->
            val state = arrayOf(intArrayOf(0))
            val color: IntArray = intArrayOf(
                MKApp.instance!!.appConfig?.accentColor
                    ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2)
            )
            addFab.backgroundTintList = ColorStateList(state, color)
        }

        // New meetings require login. The current tab index is passed so the new screen can open
        // on that day.
        binding?.addFab?.setOnClickListener {
            val userApi = UserApi(activity)
            if (!userApi.isLoggedIn) {
                showAlert(
                    this, getString(R.string.alert_chat_must_be_login)
                )
                return@setOnClickListener
            }

            val intent = Intent(
                activity,
                MeetingActivity::class.java
            )
            intent.putExtra("TIME_SLOTS_POSITION", binding?.viewPager?.currentItem)
            activityLauncher?.launch(intent)
            getActivity()?.overridePendingTransition(
                R.anim.slide_in_right, R.anim.slide_from_center_to_left
            )
        }

        // The add button is hidden when no meeting period is set (meetingDateFromMillis is 0). It
        // is also hidden when meetings are limited to groups and the user belongs to none of them.
        if (getUserSettings()?.meetingDateFromMillis == 0L || (getUserSettings()?.hasMeetingGroups() == true && !UserApi.hasAnyGroup(
                getUserSettings()?.meetingGroupIds
            ))
        ) {
            binding?.addFab?.hide()
        }


        dateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
        // Clearing first keeps the list from doubling when the view is recreated for the same
        // fragment instance.
        days.clear()
        days.addAll(EventDays.getDayStarts(getUserSettings()))
        binding?.tabLayout?.setBackgroundColor(MKApp.instance!!.appConfig?.primaryColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary))

        if (getUserSettings()?.meetingDateFromMillis == 0L)
            binding?.tabLayout?.visibility = android.view.View.GONE

        pagerAdapter = MeetingDaysAdapter(this)
        binding?.viewPager?.adapter = pagerAdapter
        // Runs after the adapter is attached, so the refreshed pages include the ones created by
        // the adapter.
        loadMeetings()

        // Opens today's tab if there is one. The check below runs afterwards and overrides it.
        // Example: with days [d0, d1, d2] and d2's start already passed, the pager opens index 2.
        for (i in days.indices) {
            if (isSameDay(days[i], System.currentTimeMillis())) {
                binding?.viewPager?.setCurrentItem(i, false)
                break
            }
        }

        if (days.isNotEmpty()) {
            if (days[days.size - 1] < System.currentTimeMillis())
                binding?.viewPager?.setCurrentItem(days.size - 1, false)
        }

        // With no event days there is nothing to page through, so adding and tabs are hidden.
        if (days.isEmpty()) {
            binding?.addFab?.hide()
            binding?.tabLayout?.visibility = android.view.View.GONE
        }

        // Each tab is labelled with its day start, formatted as "dd MMMM yyyy". The binding!!
        // calls throw if the binding was not created.
        TabLayoutMediator(binding!!.tabLayout, binding!!.viewPager) { tab, position ->
            Date(days[position]).toString().log()
            tab.text = dateFormat?.format(Date(days[position]))
        }.attach()

        binding?.actionButton?.let {
            tintButton(it, MKApp.instance!!.appConfig?.primaryColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary))
        }
        // Opens MeetingTimeSlotsActivity on the current tab's day. It uses startActivity, so no
        // reload follows when it returns.
        binding?.actionButton?.setOnClickListener {
            getActivity()?.let { activity ->
                val intent = Intent(
                    activity,
                    MeetingTimeSlotsActivity::class.java
                )
                intent.putExtra(
                    "TIME_SLOTS_POSITION",
                    binding?.viewPager?.currentItem
                )
                startActivity(intent)
                activity.overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_from_center_to_left
                )
            }
        }

        // meetingType 1 also hides the time-zone chooser in updateTimezoneSelection.
        if (getUserSettings()?.meetingType == 1)
            binding?.actionButton?.visibility = android.view.View.GONE
    }

    /**
     * Page ids are the day-start millis themselves, so getItemId and containsItem agree only while
     * days holds no duplicates.
     */
    inner class MeetingDaysAdapter(fragment: Fragment) :
        FragmentStateAdapter(fragment.childFragmentManager, fragment.lifecycle) {
        override fun getItemCount(): Int {
            return days.size
        }

        override fun getItemId(position: Int): Long {
            return days[position]
        }

        override fun containsItem(itemId: Long): Boolean {
            return days.contains(itemId)
        }

        /**
         * dayStart is in epoch seconds. Example: 86,400,000 ms becomes 86,400. Any earlier page
         * for the same day is dropped, so meetingFragments holds at most one fragment per
         * dayStart.
         */
        override fun createFragment(position: Int): Fragment {
            val fragment = MeetingFragment()
            var timestamp: Long = days[position]
            fragment.dayStart = (timestamp / 1000L).toInt()
            meetingFragments.removeAll { it.dayStart == fragment.dayStart }
            meetingFragments.add(fragment)
            return fragment
        }
    }

    /**
     * Filled only by MeetingDaysAdapter.createFragment, and walked by refreshTimeSlots.
     */
    var meetingFragments = arrayListOf<MeetingFragment>()

    /**
     * Runs in the fragment's lifecycleScope, so the work is cancelled when the fragment is
     * destroyed. RefreshMeetingsJob.refresh() finishes before the child pages are refreshed one by
     * one.
     */
    companion object {
        @JvmStatic
        fun refreshTimeSlots(fragment: MeetingsFragment): Job =
            fragment.lifecycleScope.launch {
                RefreshMeetingsJob(fragment).refresh()
                for (meetingFragment in fragment.meetingFragments) {
                    meetingFragment.refresh()
                }
            }
    }
}
