/*
 * Shows one meeting taken from the intent and lets the user accept it, decline it, or open
 * MeetingActivity to change it. The other person comes from the local participant store, the time
 * is formatted in the zone chosen in settings, and the place comes from the meeting or the local
 * place table. Accept and decline send updateMeeting with the meeting's own time, place and
 * description and only a new status; MeetingPreviewCallback handles the answer. A change in
 * MeetingActivity that returns RESULT_OK closes this screen with RESULT_OK as well.
 */
package pl.elnobex.mkonferencja.meeting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import app.base.BaseActivity
import app.conference.ConferenceDatabase
import app.conference.DateFormats
import app.meeting.MeetingPreviewCallback
import app.model.Meeting
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import com.google.android.material.button.MaterialButton
import org.json.JSONObject
import pl.elnobex.mkonferencja.MKApp
import pl.mkonferencja.mowievents.R

/**
 * One meeting (the "meeting" extra): who, when, where and why, with accept and decline for the
 * person it waits for, and a change of time or place. Returns RESULT_OK after a change.
 */
class MeetingPreviewActivity : BaseActivity() {

    class Binding(val root: View) {
        val nameView: TextView = root.findViewById(R.id.textViewMeetingName)
        val timeView: TextView = root.findViewById(R.id.textViewMeetingTime)
        val placeView: TextView = root.findViewById(R.id.textViewMeetingPlace)
        val statusView: TextView = root.findViewById(R.id.textViewMeetingStatus)
        val whyView: TextView = root.findViewById(R.id.textViewMeetingWhy)
        val acceptButton: MaterialButton = root.findViewById(R.id.buttonMeetingAccept)
        val declineButton: MaterialButton = root.findViewById(R.id.buttonMeetingDecline)
        val changeButton: MaterialButton = root.findViewById(R.id.buttonMeetingChange)
    }

    lateinit var binding: Binding
    private var meeting: Meeting? = null

    /**
     * Only a successful change ends this preview, since the shown data is then stale; backing out
     * of the change screen leaves it open.
     */
    private val changeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = Binding(LayoutInflater.from(this).inflate(R.layout.activity_meeting_preview, null))
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.meeting)

        // Without a meeting extra the screen stays empty, with no listeners set; meeting stays
        // null, so changeStatus would do nothing.
        val item = intent.getSerializableExtra("meeting") as? Meeting ?: return
        meeting = item
        val me = UserApi(this).loadCurrentUser()?.id
        // Picks the person who is not the current user; an unknown participant leaves the name
        // view empty.
        val other = ConferenceDatabase.getParticipant(this, if (item.createdBy == me) item.invited else item.createdBy)
        // Only first and last names are joined here, with no fallback to the nick as in
        // MeetingActivity.
        binding.nameView.text = other?.let { listOfNotNull(it.firstName, it.lastName).joinToString(" ").trim() }
        // The device zone is used only when the stored "timezone" value and appConfig are both
        // missing.
        val zone = appConfig?.configStore?.getString("timezone", appConfig?.timezone) ?: getTimeZone()
        // The start is shown with date and time and the end with time only, e.g. "date 10:00 -
        // 10:30".
        binding.timeView.text = DateFormats.formatTimestamp(zone, item.start, DateFormats.dateTimeFormat) + " - " +
                DateFormats.formatTimestamp(zone, item.end, DateFormats.timeFormat)
        binding.placeView.text = (item.place ?: MKApp.instance.meetingApi.database.readPlaceById(item.placeId))?.name
        binding.whyView.text = item.description
        binding.statusView.setText(
            when (item.meetingStatus) {
                1 -> R.string.meeting_accept
                3 -> R.string.meeting_reject
                4 -> R.string.meeting_canceled
                else -> if (item.awaitsFrom == me) R.string.meeting_to_accept else R.string.meeting_awaiting
            }
        )

        // Only a pending meeting waiting for this user can be accepted; pending and accepted ones
        // can be declined or moved until they are over.
        val open = !item.isInactive() && item.meetingStatus in 0..1
        // With status 0 waiting for this user, all three buttons show; with status 1, only decline
        // and change; with status 3 or 4, none.
        binding.acceptButton.visibility = if (open && item.meetingStatus == 0 && item.awaitsFrom == me) View.VISIBLE else View.GONE
        binding.declineButton.visibility = if (open) View.VISIBLE else View.GONE
        binding.changeButton.visibility = if (open) View.VISIBLE else View.GONE
        binding.acceptButton.setOnClickListener { changeStatus(1) }
        binding.declineButton.setOnClickListener { changeStatus(3) }
        binding.changeButton.setOnClickListener {
            val intent = Intent(this, MeetingActivity::class.java)
            intent.putExtra("meeting", item)
            changeLauncher.launch(intent)
        }
    }

    /**
     * Sends the meeting unchanged except for the new status, e.g. 1 to accept or 3 to decline.
     */
    private fun changeStatus(status: Int) {
        val item = meeting ?: return
        showProgressById(R.string.sending)
        @Suppress("UNCHECKED_CAST")
        MKApp.instance.meetingApi.updateMeeting(
            item.id, item.description, item.start, item.end, item.placeId, status,
            MeetingPreviewCallback(this) as ResultCallback<JSONObject>
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }
}
