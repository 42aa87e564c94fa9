/*
 * Builds a meeting request form: the user picks a participant, a place, a date and a time range,
 * and send() posts either a new invitation or an update of the meeting it was opened with, through
 * MKApp's meetingApi. The chosen range lives in startCalendar and endCalendar. They are filled
 * from the meeting being changed, from the slot grid's result in slotsLauncher, or by
 * MeetingDateListener and TimeSlotClickListener, which are given this activity. With meetingType
 * 1, loadFreeHours empties freeHours and hands the fetch to a FreeHoursCallback holding this
 * activity; chooseTime later offers only the freeHours entries that fall on the picked day. Server
 * answers go to callback objects built with this activity, not to code in this class.
 */
package pl.elnobex.mkonferencja.meeting

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.conference.AppConfig
import app.conference.ConferenceDatabase
import app.conference.ConferenceKtManager
import app.events.api.EventDays
import app.meeting.DismissClickListener
import app.meeting.FreeHoursCallback
import app.meeting.MeetingAddCallback
import app.meeting.MeetingChangeCallback
import app.meeting.MeetingDateListener
import app.meeting.TimeSlotClickListener
import app.model.Meeting
import app.model.MeetingPlace
import app.model.Participant
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.utils.AppUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject
import pl.elnobex.mkonferencja.MKApp
import pl.mkonferencja.mowievents.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Requests a meeting with a participant at a place and time, or, given a "meeting" extra, changes
 * the time, place or topic of that meeting. With meeting type 1 the times come from the server's
 * free terms of both people; otherwise a range is picked on the slot grid. Returns RESULT_OK once
 * the server accepted the request.
 */
class MeetingActivity : BaseActivity() {

    /**
     * Looks up the form's views once in the inflated activity_meeting layout; onCreate creates it
     * before any listener can use it.
     */
    class Binding(val root: View) {
        val participantInput: EditText = root.findViewById(R.id.editTextMeetingParticipant)
        val placeInput: EditText = root.findViewById(R.id.editTextMeetingPlace)
        val dateInput: EditText = root.findViewById(R.id.editTextMeetingDate)
        val startHourInput: EditText = root.findViewById(R.id.editTextMeetingTime)
        val whyInput: EditText = root.findViewById(R.id.editTextMeetingWhy)
        val sendButton: MaterialButton = root.findViewById(R.id.buttonMeetingSend)
    }

    /**
     * Set in onCreate before any listener is registered, so click handlers can use it without
     * checks.
     */
    lateinit var binding: Binding

    /** The meeting being changed; null for a new request. */
    var meeting: Meeting? = null
    /**
     * Null means no place was picked; send then passes -1 for a new meeting, or keeps the
     * meeting's own placeId when changing it.
     */
    var place: MeetingPlace? = null
    /**
     * Start and end of the chosen range; send refuses to go on until both are set.
     */
    var startCalendar: Calendar? = null
    var endCalendar: Calendar? = null

    /** Length of one free term in seconds, from the server's calendar. */
    var slotDuration = 0

    /** Start times (seconds) of the free terms of both people. */
    val freeHours = ArrayList<Int>()
    /**
     * Formats "dd MMMM yyyy" in the chosen zone. chooseTime also compares its text to match free
     * terms to the picked day, so two timestamps count as the same day exactly when they format to
     * the same string.
     */
    lateinit var dateFormat: SimpleDateFormat
    private lateinit var timeFormat: SimpleDateFormat
    /**
     * 0 means no participant yet; chooseTime and send stop with an error in that case, and
     * onCreate skips loading free terms.
     */
    private var invitedId = 0

    /**
     * Receives the range picked on MeetingTimeSlotsActivity as seconds. Multiplying by 1000L makes
     * the product a Long, so 1_700_000_000 s becomes 1_700_000_000_000 ms without overflowing Int.
     */
    private val slotsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (result.resultCode == RESULT_OK && data != null) {
            startCalendar = Calendar.getInstance().apply { timeInMillis = data.getIntExtra("timestampFrom", 0) * 1000L }
            endCalendar = Calendar.getInstance().apply { timeInMillis = data.getIntExtra("timestampTo", 0) * 1000L }
            showTime()
        }
    }

    /**
     * Returns the base activity's appConfig; onCreate, chooseParticipant and chooseTime read
     * meetingType through it.
     */
    fun getConfig(): AppConfig? = appConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = Binding(LayoutInflater.from(this).inflate(R.layout.activity_meeting, null))
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Times are shown in the zone chosen on the meetings screen, as the slot grid shows them.
        val zoneId = appConfig?.configStore?.getString("timezone", appConfig?.timezone)
        // A stored "timezone" value that is null or empty falls back to the device zone; the
        // stored key itself defaults to appConfig.timezone.
        val zone = if (zoneId.isNullOrEmpty()) TimeZone.getDefault() else TimeZone.getTimeZone(zoneId)
        dateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).apply { timeZone = zone }
        timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault()).apply { timeZone = zone }

        // as? yields null for a missing or differently typed extra, and the screen then works as a
        // new request.
        meeting = intent.getSerializableExtra("meeting") as? Meeting
        title = getString(if (meeting == null) R.string.meeting else R.string.meeting_reschedule)
        meeting?.let {
            val me = UserApi(this).loadCurrentUser()?.id
            // The other person is whichever of creator and invitee is not the current user. If no
            // current user loads, me is null, the comparison fails and the creator is taken.
            invitedId = if (it.createdBy == me) it.invited else it.createdBy
            // Prefers the place embedded in the meeting and otherwise reads it from the local
            // meeting database by placeId.
            place = it.place ?: MKApp.instance.meetingApi.database.readPlaceById(it.placeId)
            startCalendar = Calendar.getInstance().apply { timeInMillis = it.start * 1000L }
            endCalendar = Calendar.getInstance().apply { timeInMillis = it.end * 1000L }
            binding.whyInput.setText(it.description)
            // When changing a meeting, the participant cannot be replaced; only time, place and
            // topic can.
            binding.participantInput.isEnabled = false
            showParticipant(ConferenceDatabase.getParticipant(this, invitedId))
            showTime()
        }
        // Runs for both modes; for a new request place is still null, so the field is left empty.
        binding.placeInput.setText(place?.name)

        binding.participantInput.setOnClickListener { chooseParticipant() }
        binding.placeInput.setOnClickListener { choosePlace() }
        binding.dateInput.setOnClickListener { chooseDate() }
        binding.startHourInput.setOnClickListener { chooseTime() }
        binding.sendButton.setOnClickListener { send() }
        appConfig?.let { AppUtils.tintButton(binding.sendButton, it.accentColor) }

        // For a new request invitedId is still 0 here, so free terms are first loaded when
        // chooseParticipant picks someone.
        if (invitedId != 0 && getConfig()?.meetingType == 1) {
            loadFreeHours()
        }
    }

    private fun showParticipant(participant: Participant?) {
        binding.participantInput.setText(participant?.let { name(it) })
    }

    private fun name(participant: Participant): String {
        // Joins only the non-null name parts, e.g. first "X" and last null gives "X". When both
        // are missing the nick is used, or "" when that is null too.
        val name = listOfNotNull(participant.firstName, participant.lastName).joinToString(" ").trim()
        return if (name.isEmpty()) participant.nick ?: "" else name
    }

    private fun showTime() {
        // Both ends are needed. The date comes from the start alone, so a range that crosses
        // midnight shows the start's day.
        val start = startCalendar ?: return
        val end = endCalendar ?: return
        binding.dateInput.setText(dateFormat.format(start.time))
        binding.startHourInput.setText(timeFormat.format(start.time) + " - " + timeFormat.format(end.time))
    }

    private fun chooseParticipant() {
        lifecycleScope.launch {
            // Falls back to 0 when no user is loaded; the current user's id is put in the
            // exclusion array so they cannot invite themselves.
            val me = UserApi(this@MeetingActivity).loadCurrentUser()?.id ?: 0
            val participants = withContext(Dispatchers.IO) {
                MKApp.instance.database.loadParticipantsExcluding(JSONArray().put(me), 0)
            }
            MaterialAlertDialogBuilder(this@MeetingActivity)
                .setTitle(R.string.meeting_participant_hint)
                .setItems(participants.map { name(it) }.toTypedArray()) { _, which ->
                    invitedId = participants[which].id
                    showParticipant(participants[which])
                    // A new participant means new free terms, so with type 1 they are fetched
                    // again.
                    if (getConfig()?.meetingType == 1) {
                        loadFreeHours()
                    }
                }
                .setNegativeButton(R.string.cancel, DismissClickListener)
                .show()
        }
    }

    private fun choosePlace() {
        lifecycleScope.launch {
            val places = withContext(Dispatchers.IO) {
                val database = MKApp.instance.meetingApi.database
                // Places are read straight from the MeetingPlace table in the order of their
                // position column; the cursor is closed once every row is read.
                val cursor = database.readableDatabase.rawQuery("SELECT * FROM MeetingPlace ORDER BY position", null)
                val list = ArrayList<MeetingPlace>()
                while (cursor.moveToNext()) {
                    list.add(database.readPlace(cursor))
                }
                cursor.close()
                list
            }
            MaterialAlertDialogBuilder(this@MeetingActivity)
                .setTitle(R.string.meeting_place_hint)
                .setItems(places.map { it.name ?: "" }.toTypedArray()) { _, which ->
                    place = places[which]
                    binding.placeInput.setText(place?.name)
                }
                .setNegativeButton(R.string.cancel, DismissClickListener)
                .show()
        }
    }

    private fun chooseDate() {
        // Starts on the picked day, else on the day shown on the meetings screen.
        val calendar = startCalendar ?: Calendar.getInstance().apply {
            EventDays.getDayStarts(appConfig).getOrNull(intent.getIntExtra("TIME_SLOTS_POSITION", 0))?.let { timeInMillis = it }
        }
        DatePickerDialog(
            this, MeetingDateListener(this),
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun chooseTime() {
        if (invitedId == 0) {
            AppUtils.showError(this, getString(R.string.fill_all_data))
            return
        }
        // Type 1 needs a day before terms can be offered, so with no start yet the date picker
        // opens instead.
        if (getConfig()?.meetingType == 1) {
            val start = startCalendar
            if (start == null) {
                chooseDate()
                return
            }
            // The free terms of the picked day.
            val day = dateFormat.format(start.time)
            // Keeps the free terms whose formatted day equals the picked day's. It is copied into
            // a list of Number because TimeSlotClickListener takes that type.
            val times = ArrayList<Number>(freeHours.filter { dateFormat.format(it * 1000L) == day })
            if (times.isEmpty()) {
                AppUtils.showError(this, getString(R.string.meeting_no_free_terms))
                return
            }
            val labels = times.map {
                // Each term runs slotDuration seconds, e.g. term 36000 with slotDuration 1800
                // shows "10:00 - 10:30" in UTC.
                timeFormat.format(it.toLong() * 1000L) + " - " + timeFormat.format((it.toLong() + slotDuration) * 1000L)
            }.toTypedArray()
            // TimeSlotClickListener gets labels and times with matching indexes, so the picked row
            // maps back to its start time.
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.meeting_time_hint)
                .setItems(labels, TimeSlotClickListener(this, labels, times))
                .setNegativeButton(R.string.cancel, DismissClickListener)
                .show()
            return
        }
        // Other meeting types pick on the 15-minute grid instead. The invitee's booked terms are
        // fetched first so the grid can block them.
        lifecycleScope.launch {
            showProgressById(R.string.loading)
            // The other person's booked slots cannot be picked.
            val (status, booked) = withContext(Dispatchers.IO) { ConferenceKtManager(this@MeetingActivity).getUserTimeSlots(invitedId) }
            hideLoading()
            if (booked == null) {
                // A status code of -1 shows a connection error; any other failure shows the
                // general error message.
                AppUtils.showError(this@MeetingActivity, getString(if (status.code == -1) R.string.error_connection else R.string.error))
                return@launch
            }
            val intent = Intent(this@MeetingActivity, MeetingTimeSlotsActivity::class.java)
            intent.putExtra("CREATION_MODE", EventDays.CreationMode.NewMeetingMode.name)
            // Passes the day index on so the grid opens on the same day that chooseDate would use.
            intent.putExtra("TIME_SLOTS_POSITION", this@MeetingActivity.intent.getIntExtra("TIME_SLOTS_POSITION", 0))
            intent.putExtra("BLOCKED_TIME_SLOTS", Json.encodeToString(booked.blockedTerms))
            val start = startCalendar
            val end = endCalendar
            // Preselects the current range as 900-second (15-minute) slot starts with the end
            // excluded, e.g. from 36000 until 37800 gives [36000, 36900].
            if (start != null && end != null && end.after(start)) {
                val from = (start.timeInMillis / 1000).toInt()
                val until = (end.timeInMillis / 1000).toInt()
                intent.putExtra("SELECTED_TIME_SLOTS", Json.encodeToString((from until until step 900).toList()))
            }
            slotsLauncher.launch(intent)
        }
    }

    private fun loadFreeHours() {
        // Cleared before the fetch, so terms of the previous participant are not offered while the
        // new ones load.
        freeHours.clear()
        showProgressById(R.string.loading)
        @Suppress("UNCHECKED_CAST")
        MKApp.instance.meetingApi.fetchCalendar(invitedId, FreeHoursCallback(this) as ResultCallback<JSONObject>)
    }

    private fun send() {
        val start = startCalendar
        val end = endCalendar
        // The place is optional; only the participant and both ends of the range are required.
        if (invitedId == 0 || start == null || end == null) {
            AppUtils.showError(this, getString(R.string.fill_all_data))
            return
        }
        val why = AppUtils.getText(binding.whyInput)
        // The server takes seconds as Int, so the milliseconds are divided by 1000 before the
        // conversion.
        val from = (start.timeInMillis / 1000).toInt()
        val until = (end.timeInMillis / 1000).toInt()
        val api = MKApp.instance.meetingApi
        showProgressById(R.string.sending)
        val current = meeting
        @Suppress("UNCHECKED_CAST")
        if (current == null) {
            api.inviteToMeeting(invitedId, why, from, until, place?.id ?: -1, MeetingAddCallback(this) as ResultCallback<JSONObject>)
        } else {
            // Only the topic, time and place change; the meeting keeps its status, and keeps its
            // place when none was picked.
            api.updateMeeting(current.id, why, from, until, place?.id ?: current.placeId, current.meetingStatus,
                MeetingChangeCallback(this, api) as ResultCallback<JSONObject>)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun finish() {
        super.finish()
        // Plays the slide-out animation on every finish, including after a successful send.
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }
}
