/*
 * Shows one participant's profile and the actions the signed-in user may take toward them.
 * onCreate reads the Participant extra, keeps it in both participant and profile, binds the views
 * and wires the three action buttons. It then fills the views through showProfile and sets what
 * may be seen through reloadUser. reloadProfile in the companion reads the participant by userId
 * on the IO dispatcher, replaces profile and calls showProfile again. The views are lateinit and
 * bound only in onCreate, so showProfile and reloadUser must not run before that.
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
import app.network.auth.UserApi
import app.ui.callbacks.ProfileCallback
import app.ui.callbacks.ProfileIntentFiller
import app.ui.callbacks.participantExtra
import app.utils.AppUtils
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.meeting.MeetingActivity
import unnamed.ProfileLambda

/**
 * Another participant's profile (extra "object"): photo, name, title, bio and tags. A signed-in
 * user can send them a business card, chat or ask for a meeting.
 */
class ProfileActivity : TransitionActivity() {

    /** The participant the screen was opened with. */
    var participant: Participant? = null

    /** The participant as stored now; the opened one until it is read again. */
    var profile: Participant? = null

    /**
     * After onCreate this holds the same id as userId; neither is changed again anywhere in this
     * class.
     */
    var receiverId = 0

    @JvmField
    var userId = 0

    /**
     * These are bound in onCreate only after the participant check passes. Reading any of them
     * before then, or after the early finish, throws UninitializedPropertyAccessException.
     */
    private lateinit var imageViewProfile: ImageView
    private lateinit var textViewProfileName: TextView
    private lateinit var textViewProfileTitle: TextView
    private lateinit var textViewProfileBio: TextView
    private lateinit var textViewProfileTags: TextView
    private lateinit var layoutProfileActions: View
    private lateinit var buttonChat: MaterialButton
    private lateinit var buttonMeeting: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        // as? yields null both for a missing extra and for one of another type. Either way the
        // screen finishes before any view is bound.
        val opened = intent.getSerializableExtra("object") as? Participant
        if (opened == null) {
            finish()
            return
        }
        participant = opened
        profile = opened
        receiverId = opened.id
        userId = opened.id
        // The action bar title is left blank; the name goes into textViewProfileName instead.
        title = ""

        imageViewProfile = findViewById(R.id.imageViewProfile)
        textViewProfileName = findViewById(R.id.textViewProfileName)
        textViewProfileTitle = findViewById(R.id.textViewProfileTitle)
        textViewProfileBio = findViewById(R.id.textViewProfileBio)
        textViewProfileTags = findViewById(R.id.textViewProfileTags)
        layoutProfileActions = findViewById(R.id.layoutProfileActions)
        buttonChat = findViewById(R.id.buttonChat)
        buttonMeeting = findViewById(R.id.buttonMeeting)

        // Asks before sending the card. Each of the dialog's two actions runs a ProfileLambda on
        // this activity, told apart by its first argument, 0 or 1.
        findViewById<View>(R.id.buttonSendCard).setOnClickListener {
            AppUtils.showAlert(
                this, null, getString(R.string.send_business_card_question),
                getString(R.string.my_business_card), getString(R.string.send),
                { ProfileLambda(0, this).invoke() }, { ProfileLambda(1, this).invoke() }
            )
        }
        // ProfileIntentFiller is applied to the chat Intent before it is started.
        buttonChat.setOnClickListener {
            val chat = Intent(this, ChatActivity::class.java)
            ProfileIntentFiller(this)(chat)
            startActivity(chat)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        }
        buttonMeeting.setOnClickListener {
            // participantExtra(this) supplies the block that apply runs on the meeting Intent.
            val meeting = Intent(this, MeetingActivity::class.java).apply(participantExtra(this))
            startActivity(meeting)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        }

        // showProfile must come after the views are bound above. reloadUser reads the signed-in
        // user on this main thread.
        showProfile()
        reloadUser(this)
        // The stored data is shown first; the participants list is then fetched and shown again
        MKApp.instance.conferenceSync.syncParticipants(ProfileCallback(this))
    }

    /**
     * Sets every field on each call, so running it again after reloadProfile fully replaces what
     * was shown. It does nothing while profile is null.
     */
    private fun showProfile() {
        val shown = profile ?: return
        ImageLoader.loadImageNoFade(imageViewProfile, shown.photo, R.drawable.ic_no_avatar)
        // For example, firstName "Anna" and lastName "Nowak" show "Anna Nowak". A null or empty
        // firstName shows the nick instead.
        textViewProfileName.text = if (shown.firstName.isNullOrEmpty()) shown.nick else "${shown.firstName} ${shown.lastName}"
        textViewProfileTitle.text = shown.subtitle
        textViewProfileBio.text = AppUtils.fromHtml(shown.bio)
        textViewProfileTags.text = shown.tags
        // The visibility is set on every call because a reload can turn the tags from empty to
        // filled or back.
        textViewProfileTags.visibility = if (shown.tags.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Public entry to showProgressById, taking a string resource id.
     */
    fun showProgressMessage(@StringRes resId: Int) = showProgressById(resId)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in onCreate closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val defaultState = 0

        /** Reads the participant from the database again and shows it. */
        @JvmStatic
        fun reloadProfile(activity: ProfileActivity) {
            // The id is read before launching, so the lookup uses the userId as it was at the
            // moment of the call.
            val id = activity.userId
            activity.lifecycleScope.launch {
                val stored = withContext(Dispatchers.IO) {
                    // A one-element JSONArray carries the id. firstOrNull gives null when no row
                    // is stored for it.
                    MKApp.instance.database.loadParticipantsByIds(JSONArray().put(id), 0).firstOrNull()
                }
                // This runs back on the main thread. A missing row keeps the profile already
                // shown, and a finishing activity's views are not touched.
                if (stored != null && !activity.isFinishing) {
                    activity.profile = stored
                    activity.showProfile()
                }
            }
        }

        /**
         * Shows the actions the signed-in user may take: none on their own profile or when signed
         * out; chat and meetings only for the groups the event allows them for.
         */
        @JvmStatic
        fun reloadUser(activity: ProfileActivity) {
            // The current user is loaded synchronously on the calling thread.
            val user = UserApi(activity).loadCurrentUser()
            val settings = activity.appConfig
            // For example, signed in as user 7, viewing participant 7 hides the row, while viewing
            // participant 9 shows it. Signed out, the row is always hidden.
            activity.layoutProfileActions.visibility = if (user != null && user.id != activity.userId) View.VISIBLE else View.GONE
            // Chat is allowed with no config, with no chat groups configured, or when the user is
            // in any of them. This only sets the button; the whole row may still be hidden above.
            val chatAllowed = settings == null || !settings.hasChatGroups() || UserApi.hasAnyGroup(settings.chatGroupIds)
            activity.buttonChat.visibility = if (chatAllowed) View.VISIBLE else View.GONE
            // Meetings need a config and a non-zero meetingDateFromMillis. After that, either no
            // meeting groups may be configured or the user must be in one of them. Unlike chat, a
            // missing config hides this button.
            val meetingsAllowed = settings != null && settings.meetingDateFromMillis != 0L &&
                (!settings.hasMeetingGroups() || UserApi.hasAnyGroup(settings.meetingGroupIds))
            activity.buttonMeeting.visibility = if (meetingsAllowed) View.VISIBLE else View.GONE
        }
    }
}
