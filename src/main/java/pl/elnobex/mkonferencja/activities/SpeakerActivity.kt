/*
 * Shows a speaker passed in the intent, plus contact actions when the speaker's userId leads to a
 * stored participant account. onCreate fills the photo, name, title and bio straight from the
 * Speaker, wires the buttons and then calls refreshSpeaker. refreshSpeaker looks the account up on
 * the IO dispatcher, sets participant and the actions' visibility on the main thread, and, while
 * the account is still missing, starts one participants sync per activity instance. The companion
 * gives static access to refreshSpeaker and to the private binding.
 */
package pl.elnobex.mkonferencja.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import app.base.TransitionActivity
import app.conference.ImageLoader
import app.model.Participant
import app.model.Speaker
import app.network.auth.UserApi
import app.ui.callbacks.BioExpandRunnable
import app.ui.callbacks.ParticipantIntentInitializer
import app.ui.callbacks.SpeakerGalleryClickListener
import app.ui.callbacks.SpeakerIntentExtras
import app.ui.callbacks.SpeakerRequestCallback
import app.utils.AppUtils
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.meeting.MeetingActivity
import unnamed.SpeakerLambda

/**
 * A speaker (extra "tag_speaker"): photo, name, title and bio. When the speaker has a participant
 * account, a signed-in user can send them a business card, chat or ask for a meeting.
 */
class SpeakerActivity : TransitionActivity() {

    /** The views of activity_speaker. */
    class Binding(root: View) {
        /**
         * Each view is looked up once when Binding is built. An id absent from the layout makes
         * findViewById return null, which fails on assignment to these non-null properties.
         */
        val imageViewSpeaker: ImageView = root.findViewById(R.id.imageViewSpeaker)
        val textViewSpeakerName: TextView = root.findViewById(R.id.textViewSpeakerName)
        val textViewSpeakerTitle: TextView = root.findViewById(R.id.textViewSpeakerTitle)
        val layoutSpeakerActions: View = root.findViewById(R.id.layoutSpeakerActions)
        val buttonSendCard: MaterialButton = root.findViewById(R.id.buttonSendCard)
        val buttonChat: MaterialButton = root.findViewById(R.id.buttonChat)
        val buttonMeeting: MaterialButton = root.findViewById(R.id.buttonMeeting)
        val textViewSpeakerBio: TextView = root.findViewById(R.id.textViewSpeakerBio)
        val buttonShowMore: MaterialButton = root.findViewById(R.id.buttonShowMore)
    }

    /**
     * This is set in onCreate right after setContentView. refreshSpeaker and bindingOf rely on it
     * already being set.
     */
    private lateinit var binding: Binding

    @JvmField
    var speaker: Speaker? = null

    /** The speaker's participant account, when one is stored. */
    var participant: Participant? = null

    /**
     * A read-only second name for participant; it returns whatever participant holds at the time
     * of reading.
     */
    val slot: Participant?
        get() = participant

    /**
     * This stops refreshSpeaker from starting the sync more than once per instance. It is not
     * saved in the instance state, so a recreated activity may ask again.
     */
    private var participantsRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speaker)
        // android.R.id.content is the frame holding the inflated layout, so Binding finds the
        // layout's views under it.
        binding = Binding(findViewById(android.R.id.content))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        val current = intent.getSerializableExtra("tag_speaker") as? Speaker
        if (current == null) {
            finish()
            return
        }
        speaker = current
        // The speaker's name goes in the action bar as well as in textViewSpeakerName.
        title = current.name

        // Tapping the photo is handled by SpeakerGalleryClickListener with this speaker.
        binding.imageViewSpeaker.setOnClickListener(SpeakerGalleryClickListener(this, current))
        // Each of the dialog's two actions runs a SpeakerLambda on this activity, told apart by
        // its first argument, 0 or 1.
        binding.buttonSendCard.setOnClickListener {
            AppUtils.showAlert(
                this, null, getString(R.string.send_business_card_question),
                getString(R.string.my_business_card), getString(R.string.send),
                { SpeakerLambda(0, this).invoke() }, { SpeakerLambda(1, this).invoke() }
            )
        }
        binding.buttonChat.setOnClickListener {
            val chat = Intent(this, ChatActivity::class.java)
            SpeakerIntentExtras(this)(chat)
            startActivity(chat)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        }
        binding.buttonMeeting.setOnClickListener {
            val meeting = Intent(this, MeetingActivity::class.java)
            // ParticipantIntentInitializer is applied to the meeting Intent before it is started.
            ParticipantIntentInitializer(this)(meeting)
            startActivity(meeting)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        }

        ImageLoader.loadImageNoFade(binding.imageViewSpeaker, current.photo, R.drawable.ic_no_avatar)
        binding.textViewSpeakerName.text = current.name
        binding.textViewSpeakerTitle.text = current.title
        val bio = AppUtils.fromHtml(current.descriptionText)
        binding.textViewSpeakerBio.text = bio
        // post runs BioExpandRunnable later on the main thread, after this onCreate returns, with
        // the styled bio it was given.
        binding.textViewSpeakerBio.post(BioExpandRunnable(this, bio))

        refreshSpeaker()
    }

    /**
     * Reads the speaker's participant account again and shows the actions it allows. A missing
     * account is fetched once with the participants list.
     */
    fun refreshSpeaker() {
        // A null speaker or a userId of 0 or below skips the lookup. For example, userId 0 leaves
        // participant null and never starts the sync.
        val userId = speaker?.userId ?: 0
        lifecycleScope.launch {
            // participant is assigned on the main thread once the IO lookup returns.
            participant = if (userId > 0) withContext(Dispatchers.IO) {
                MKApp.instance.database.loadParticipantsByIds(JSONArray().put(userId), 0).firstOrNull()
            } else null
            // A finishing activity stops here, so its views are not updated and no sync is
            // requested.
            if (isFinishing) return@launch

            val settings = appConfig
            val loggedIn = UserApi(this@SpeakerActivity).isLoggedIn
            // The row needs both a stored account and a signed-in user; the user's own id is not
            // compared here.
            binding.layoutSpeakerActions.visibility = if (participant != null && loggedIn) View.VISIBLE else View.GONE
            val chatAllowed = settings == null || !settings.hasChatGroups() || UserApi.hasAnyGroup(settings.chatGroupIds)
            binding.buttonChat.visibility = if (chatAllowed) View.VISIBLE else View.GONE
            // This is the same rule as chat, except that a missing config or a zero
            // meetingDateFromMillis hides the button.
            val meetingsAllowed = settings != null && settings.meetingDateFromMillis != 0L &&
                (!settings.hasMeetingGroups() || UserApi.hasAnyGroup(settings.meetingGroupIds))
            binding.buttonMeeting.visibility = if (meetingsAllowed) View.VISIBLE else View.GONE

            // For example, with userId 15 and no stored row, the first refresh starts the sync. A
            // later refresh that still finds no row does not start it again.
            if (participant == null && userId > 0 && !participantsRequested) {
                participantsRequested = true
                MKApp.instance.conferenceSync.syncParticipants(SpeakerRequestCallback(this@SpeakerActivity))
            }
        }
    }

    /**
     * Public entry to showProgressById, taking a string resource id.
     */
    fun showProgress(@StringRes resId: Int) = showProgressById(resId)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * This is a static way to run refreshSpeaker on the given activity.
         */
        @JvmStatic
        fun refreshUi(activity: SpeakerActivity) = activity.refreshSpeaker()

        /**
         * This exposes the private binding. Calling it before onCreate sets the binding throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        fun bindingOf(activity: SpeakerActivity): Binding = activity.binding
    }
}
