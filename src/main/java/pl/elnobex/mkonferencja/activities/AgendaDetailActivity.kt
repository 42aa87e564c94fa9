/*
 * Detail screen for one AgendaItem taken from the "tag_agenda_item" extra; without one it finishes
 * at once. The user's own data lives in EncryptedPrefs named after the current conference: the
 * "myAgendaItems" id list, plus a rating and comment per item. Button visibility follows the
 * item's flags. Dialogs and loaders get callback objects that hold this activity and call back
 * into refreshRating, showProgressMessage and reloadAgenda. Speakers load once in onCreate, and
 * surveys load again on every onResume, both in coroutines tied to the activity's lifecycle.
 */
package pl.elnobex.mkonferencja.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.conference.DateFormats
import app.conference.EncryptedPrefs
import app.dialogs.AskQuestionDialog
import app.dialogs.IntInputDialog
import app.dialogs.LoginRequiredDialog
import app.dialogs.RatingDialog
import app.events.EventBus
import app.model.AgendaItem
import app.network.auth.UserApi
import app.ui.binding.AgendaDetailBinding
import app.ui.callbacks.AgendaCommentCallback
import app.ui.callbacks.AgendaDetailCallback
import app.ui.callbacks.AgendaDetailClickListener
import app.ui.callbacks.AgendaDetailListener
import app.ui.callbacks.AgendaDetailRefreshAction
import app.ui.callbacks.AgendaRatingHandler
import app.ui.callbacks.AgendaSpeakersLoader
import app.ui.callbacks.AgendaSurveyLoader
import app.utils.AppUtils
import app.utils.fromHtml
import app.utils.hasText
import kotlinx.coroutines.launch
import org.json.JSONArray
import pl.elnobex.mkonferencja.MKApp
import pl.mkonferencja.mowievents.R

/**
 * One agenda item (extra "tag_agenda_item"): its time, place, description, speakers and open
 * surveys, with the actions the item allows: watch its stream, sign up, ask a question, read the
 * questions and rate it.
 */
class AgendaDetailActivity : BaseActivity() {
    /**
     * Null until onCreate reads the extra; the callback objects read it through the activity.
     */
    var agendaItem: AgendaItem? = null
    lateinit var binding: AgendaDetailBinding

    /** The current event's settings, where the user's rating and comment of each item are kept. */
    val prefs: EncryptedPrefs by lazy { EncryptedPrefs("config_" + MKApp.instance.config.conferenceId, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AgendaDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val item = intent.getSerializableExtra("tag_agenda_item") as? AgendaItem
        // Finishing before any view is filled means the other methods never run without an item.
        if (item == null) {
            finish()
            return
        }
        agendaItem = item
        // A true flag on the item is kept; otherwise the stored id list is checked, so a sign-up
        // stored on this device still counts.
        item.inMyAgenda = item.inMyAgenda || isInMyAgenda(item.id)
        title = item.title

        binding.textViewTitle.text = item.title
        if (item.hideDate) {
            binding.textViewTime.visibility = View.GONE
        } else {
            // An end of 0 means there is no end time. Otherwise only the time of the end is added,
            // e.g. "start date and time - end time".
            val end = if (item.end != 0L) " - " + DateFormats.formatTimestamp(getTimeZone(), item.end.toInt(), DateFormats.timeFormat) else ""
            binding.textViewTime.text = DateFormats.formatTimestamp(getTimeZone(), item.start.toInt(), DateFormats.dateTimeFormat) + end
        }
        // Null and empty parts are dropped: room "Hall A" with an empty category gives "Hall A",
        // and nothing at all hides the view.
        val place = listOfNotNull(item.room?.name, item.categoryName).filter { it.isNotEmpty() }.joinToString(", ")
        binding.textViewPlace.text = place
        binding.textViewPlace.visibility = if (place.isEmpty()) View.GONE else View.VISIBLE
        binding.textViewDescription.text = item.descriptionText.fromHtml()
        binding.textViewDescription.visibility = if (item.descriptionText.hasText()) View.VISIBLE else View.GONE
        // Without speaker links the names come only as text.
        val speakersText = if (item.agendaItemSpeakers.hasText()) null else item.speakersText
        // When speaker links are present the text is null and the view is hidden, so names are not
        // shown twice.
        binding.textViewSpeakers.text = speakersText
        binding.textViewSpeakers.visibility = if (speakersText.hasText()) View.VISIBLE else View.GONE

        // The stream button shows only with a stream code and a stream type of 0, 1 or 2.
        binding.buttonStream.visibility = if (item.streamCode.hasText() && item.streamType in 0..2) View.VISIBLE else View.GONE
        binding.buttonStream.setOnClickListener(AgendaDetailClickListener(this))
        binding.buttonRegister.setOnClickListener { register() }
        // The ask and questions buttons both depend on askable.
        binding.buttonAsk.visibility = if (item.askable) View.VISIBLE else View.GONE
        binding.buttonAsk.setOnClickListener {
            val dialog = AskQuestionDialog()
            dialog.listener = AgendaCommentCallback(this)
            dialog.show(supportFragmentManager, "Dialog")
        }
        binding.buttonQuestions.visibility = if (item.askable) View.VISIBLE else View.GONE
        binding.buttonQuestions.setOnClickListener {
            val intent = Intent(this, AgendaQuestionsActivity::class.java)
            intent.putExtra("agendaId", item.id)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        }
        binding.buttonRate.visibility = if (item.ratable) View.VISIBLE else View.GONE
        binding.buttonRate.setOnClickListener {
            val dialog = RatingDialog()
            // The dialog opens with the stored rating and comment; 0 and null mean the item was
            // not rated yet.
            dialog.rating = prefs.getInt("agenda_rate_${item.id}", 0).toFloat()
            dialog.comment = prefs.getString("agenda_comment_${item.id}", null)
            dialog.onRate = AgendaRatingHandler(this)
            dialog.show(supportFragmentManager, "Dialog")
        }
        // These run after the listeners are set, so the buttons show the state read above from the
        // start.
        refreshRegister()
        refreshRating()

        // The launch is tied to lifecycleScope, so loading is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch { AgendaSpeakersLoader(this@AgendaDetailActivity).load() }
    }

    override fun onResume() {
        super.onResume()
        // Surveys filled in meanwhile drop out of the list.
        if (agendaItem != null) lifecycleScope.launch { AgendaSurveyLoader(this@AgendaDetailActivity).loadSurvey() }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }

    /**
     * Signing up needs a logged-in user. A single place is only confirmed; otherwise the number of
     * places is asked for, up to the item's limit per registration.
     */
    private fun register() {
        val item = agendaItem ?: return
        // A user who is not logged in gets the login dialog instead, with AgendaDetailListener as
        // its listener.
        if (!UserApi(this).isLoggedIn) {
            LoginRequiredDialog.newInstance(AgendaDetailListener(this)).show(supportFragmentManager, "DialogLoginRequired")
            return
        }
        // A limit of 1 or less, including 0, gives a plain confirmation whose sign-in button runs
        // AgendaDetailRefreshAction, while cancel does nothing. A limit of 4 instead asks for a
        // number up to 4.
        if (item.amountLimitPerRegister <= 1) {
            AppUtils.showAlert(this, null, getString(R.string.alert_sing_in_activity), getString(R.string.cancel),
                getString(R.string.sign_in), null, AgendaDetailRefreshAction(this, item.id))
        } else {
            val dialog = IntInputDialog()
            dialog.listener = AgendaDetailCallback(this, item.id)
            dialog.maxValue = item.amountLimitPerRegister
            dialog.show(supportFragmentManager, "Dialog")
        }
    }

    private fun isInMyAgenda(id: Int): Boolean {
        val ids = try {
            // A missing or malformed stored value makes JSONArray throw, and it is then treated as
            // an empty list.
            JSONArray(prefs.getString("myAgendaItems", ""))
        } catch (e: Exception) {
            JSONArray()
        }
        for (i in 0 until ids.length()) {
            // A linear scan; optInt reads each entry as an int.
            if (ids.optInt(i) == id) return true
        }
        return false
    }

    private fun refreshRegister() {
        val item = agendaItem ?: return
        // The button stays visible once the item is in the agenda, but disabled with the signed-in
        // label.
        binding.buttonRegister.visibility = if (item.canRegister || item.inMyAgenda) View.VISIBLE else View.GONE
        binding.buttonRegister.isEnabled = !item.inMyAgenda
        binding.buttonRegister.setText(if (item.inMyAgenda) R.string.signed_in else R.string.sign_in)
    }

    /** Shows the user's stored rating of the item on the rate button. */
    fun refreshRating() {
        val item = agendaItem ?: return
        val rate = prefs.getInt("agenda_rate_${item.id}", 0)
        // A stored rating of 4 shows the agenda_rated text formatted with 4; 0 shows the plain
        // rating label.
        binding.buttonRate.text = if (rate > 0) getString(R.string.agenda_rated, rate) else getString(R.string.agenda_rating)
    }

    /** Shows the progress dialog with the given text while a question is sent. */
    fun showProgressMessage(message: String) {
        showProgress(message)
    }

    /** After signing up: updates the button and has the agenda list reload. */
    fun reloadAgenda() {
        // refreshRegister only reads item.inMyAgenda, so the caller must set it before calling
        // this.
        refreshRegister()
        EventBus.refreshEvent().value = true
    }
}
