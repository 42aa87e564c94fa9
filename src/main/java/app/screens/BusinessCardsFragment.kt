/*
 * Lists the collected cards from local storage and refreshes them from the server on pull or when
 * the view opens. The cards list, the adapter and each click handler share positions: the adapter
 * reports a position and every handler looks it up in the same list. A server fetch only writes
 * the store, and the screen is then reloaded from the store, so the shown list always comes from
 * local data. Logged-out users still see stored cards, but no fetch runs, and opening their own
 * card is refused.
 */
package app.screens

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.BusinessCardAdapter
import app.base.BaseFragment
import app.conference.ApiClient.ApiResponse
import app.conference.ConferenceDatabase
import app.events.api.MeetingApi
import app.model.BusinessCard
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.ui.binding.RecyclerRefreshBinding
import app.utils.AppUtils
import app.utils.callPhone
import app.utils.sendEmail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.BusinessCardActivity
import pl.elnobex.mkonferencja.activities.ProfileActivity

/**
 * The business cards the user has collected: call, e-mail, save as a phone contact, open the
 * owner's profile or remove one. The button opens the user's own card.
 */
class BusinessCardsFragment : BaseFragment<RecyclerRefreshBinding>(), BusinessCardAdapter.ContactActionListener {

    /**
     * Set only after a load; until then every card lookup finds nothing.
     */
    var businessCards: ArrayList<BusinessCard>? = null
    var meetingApi: MeetingApi? = null
    private var adapter: BusinessCardAdapter? = null

    /**
     * Reads the cards on the IO dispatcher and applies them on the main thread; with no API set it
     * does nothing.
     */
    override fun getDataFromDb(): Job = lifecycleScope.launch {
        val api = meetingApi ?: return@launch
        val cards = withContext(Dispatchers.IO) { api.loadBusinessCards() }
        // The fragment may have been detached while the read ran, and its views must not be
        // updated then.
        if (activity == null) return@launch
        businessCards = cards
        adapter?.items = cards
        adapter?.notifyDataSetChanged()
        // The empty label shows only when zero cards were read.
        content?.empty?.root?.visibility = if (cards.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_matching, container, false)
        content = RecyclerRefreshBinding.bind(view)
        return content?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before the first load or refresh, since both return early while it is null.
        meetingApi = MKApp.instance.meetingApi
        adapter = BusinessCardAdapter(this)
        content?.empty?.root?.setText(R.string.empty)
        content?.recyclerList?.layoutManager = LinearLayoutManager(activity)
        content?.recyclerList?.adapter = adapter

        // Falls back to black when no user settings are stored.
        val color = getUserSettings()?.accentColor ?: Color.BLACK
        content?.refreshLayout?.setColorSchemeColors(color)
        content?.refreshLayout?.setOnRefreshListener { refreshMatchings() }
        content?.addButton?.let { AppUtils.tintButton(it, color) }
        content?.addButton?.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            // Checked at click time, since the user may log in or out while the screen is open.
            if (!UserApi(activity).isLoggedIn) {
                AppUtils.showAlert(this, getString(R.string.alert_chat_must_be_login))
                return@setOnClickListener
            }
            startActivity(Intent(activity, BusinessCardActivity::class.java))
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        }

        loadData()
        // The stored cards are loaded either way; only the server fetch needs a login.
        if (UserApi(activity).isLoggedIn) {
            refreshMatchings()
        } else {
            AppUtils.showMessage(this, getString(R.string.alert_chat_must_be_login))
        }
    }

    /** Fetches the cards from the server, then shows the stored ones. */
    fun refreshMatchings() {
        // Posted so the spinner is set after the layout has been attached.
        content?.refreshLayout?.post { content?.refreshLayout?.isRefreshing = true }
        // The request is kept in pendingTask while in flight and cleared in both callbacks.
        pendingTask = meetingApi?.fetchBusinessCards(object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject?) {
                pendingTask = null
                content?.refreshLayout?.isRefreshing = false
                if (activity != null) loadData()
            }

            // On failure the list shown stays as it was; only the spinner stops.
            override fun onError(error: ApiResponse) {
                pendingTask = null
                content?.refreshLayout?.isRefreshing = false
            }
        })
    }

    /**
     * A stale position or an unloaded list yields null, so each handler returns without effect.
     */
    private fun cardAt(position: Int): BusinessCard? = businessCards?.getOrNull(position)

    override fun onItemClick(view: View?, position: Int) {
        val card = cardAt(position) ?: return
        val activity = activity ?: return
        // A card without a positive participant id, or whose participant is not stored locally,
        // opens nothing.
        if (card.participantId <= 0) return
        val participant = ConferenceDatabase.getParticipant(activity, card.participantId) ?: return
        val photo = view?.findViewById<View>(R.id.imageViewContactPhoto)
        // Without the photo view the profile opens with no shared-element transition.
        val options = if (photo != null) ActivityOptionsCompat.makeSceneTransitionAnimation(activity, photo, "gallery").toBundle() else null
        val intent = Intent(activity, ProfileActivity::class.java)
        intent.putExtra("object", participant)
        startActivity(intent, options)
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
    }

    override fun onSaveClick(position: Int) {
        val card = cardAt(position) ?: return
        val intent = Intent(ContactsContract.Intents.Insert.ACTION)
        intent.type = ContactsContract.RawContacts.CONTENT_TYPE
        // Missing name parts are dropped: first "Ann" with no last name gives "Ann", and two
        // missing parts give an empty name.
        intent.putExtra(ContactsContract.Intents.Insert.NAME, listOfNotNull(card.firstName, card.lastName).joinToString(" "))
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, card.contactEmail)
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, card.contactPhone)
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, card.company)
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, card.title)
        try {
            startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            // no contacts app: nothing to save into
        }
    }

    override fun onEmailClick(position: Int) {
        val card = cardAt(position) ?: return
        sendEmail(card.contactEmail, null)
    }

    override fun onPhoneClick(position: Int) {
        val card = cardAt(position) ?: return
        callPhone(card.contactPhone)
    }

    /**
     * Only asks for confirmation here; RemoveCardAction gets the fragment and position, and
     * nothing is removed in this method.
     */
    override fun onDeleteClick(position: Int) {
        if (cardAt(position) == null) return
        AppUtils.showAlert(
            this, null, getString(R.string.remove_business_card_question),
            getString(R.string.no), getString(R.string.yes), null, RemoveCardAction(this, position)
        )
    }
}
