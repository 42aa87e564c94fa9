/*
 * Shows the user's hotel matching invitations in a refreshable list and lets them invite a
 * participant or change an invitation's status. onViewCreated builds the UserApi, the adapter and
 * the click handlers, and registers a broadcast receiver. onResume, swipe-to-refresh and
 * "refresh-matching" broadcasts all call loadMatchings, which fetches the list endpoint and
 * rebuilds the shared matchings list in place. The "unavailable" ids from that response go to the
 * participant picker, and a picked participant leads to an invite confirmation.
 */
package app.screens

import app.conference.ApiClient
import app.conference.ApiClient.ApiResponse
import app.network.auth.UserApi
import app.network.auth.ResultCallback
import app.conference.ConferenceDatabase
import app.conference.ConferenceSync
import app.conference.DateFormats
import app.conference.ParsedResponseCallback
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import java.util.ArrayList
import java.util.Collections

import org.json.JSONArray
import org.json.JSONObject

import app.utils.AppUtils
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.ParticipantsActivity
import pl.elnobex.mkonferencja.activities.ProfileActivity

import pl.mkonferencja.mowievents.R
import app.model.ConferenceInfo
import app.model.HotelMatch
import app.model.Participant
import app.ui.binding.RecyclerRefreshBinding
import app.base.BaseFragment

class MatchingFragment : BaseFragment<RecyclerRefreshBinding?>() {
    /**
     * Assigned in onViewCreated; loadMatchings and the click handlers read it, so they must not
     * run before then.
     */
    lateinit var userManager : UserApi
    /**
     * Stays null until onViewCreated; while null, loadMatchings returns without a request.
     */
    var apiClient: ConferenceSync ? = null
    /**
     * The same list instance is handed to the adapter and is cleared and refilled on each
     * successful load.
     */
    val matchings = ArrayList<HotelMatch>()
    /**
     * Null until the first successful load; until then the add button does nothing.
     */
    var unavailableParticipants: JSONArray ? = null
    /**
     * Set from the picker result just before the invite confirmation is shown.
     */
    var selectedParticipant: Participant? = null
    var adapter: MatchingAdapter? = null
    var event: ConferenceInfo? = null
    var participantsLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_matching, container, false)
        binding = RecyclerRefreshBinding.bind(view)

        return binding?.root
    }

    /**
     * Adds a pseudo entry with id -1, built from the conference's hotel matching description, only
     * when that description is non-null and non-empty. For example, "<b>Room</b>" becomes the name
     * "Room" after the HTML is stripped.
     */
    fun addOwnMatching() {
        val inviteCode = event?.hotelMatchingDescription
        if (!inviteCode.isNullOrEmpty()) {
            val ownMatch = HotelMatch()
            ownMatch.id = -1
            ownMatch.name = AppUtils.stripHtml(event!!.hotelMatchingDescription)
            matchings.add(ownMatch)
        }
    }

    fun loadMatchings() {
        val r = apiClient
        // Without a client there is no request, so any stale call reference is dropped.
        if (r == null) {
            currentCall = null
            return
        }
        val cb = object : ResultCallback<JSONObject?> {
            @SuppressLint("NotifyDataSetChanged")
            override fun onSuccess(resp: JSONObject?) {
                currentCall = null
                // A null activity means the fragment is detached; the response is then dropped and
                // no views are touched.
                if (activity != null) {
                    // A null body shows the empty view but leaves the previous list as it was.
                    if (resp == null) {
                        binding?.empty?.root?.visibility = View.VISIBLE
                    } else {
                        // A missing array becomes an empty one, so the add button still opens the
                        // picker after this load.
                        unavailableParticipants = resp.optJSONArray("unavailable") ?: JSONArray()
                        val invitArray = resp.optJSONArray("myInvitations")
                        // The own entry is re-added after clearing, so it is rebuilt from the
                        // current conference on every load.
                        matchings.clear()
                        addOwnMatching()
                        if (invitArray != null)
                        {
                            for (i in 0 until invitArray.length()) {
                                val invite = invitArray.optJSONObject(i)
                                val match = HotelMatch()
                                val invited = invite.optInt("invited")
                                val invitedBy = invite.optInt("createdBy")
                                match.id = invite.optInt("id")
                                // The shown participant is the other side of the invitation: if
                                // the user's id is 7, invited is 7 and createdBy is 12,
                                // participant 12 is loaded; if the user created it, the invited id
                                // is used.
                                match.participant = ConferenceDatabase.getParticipant(
                                    activity,
                                    if (userManager.user!!.id == invited) invitedBy else invited
                                )
                                match.status = invite.optInt("status")
                                match.createdBy = invitedBy
                                match.date = DateFormats.formatTimestamp(
                                    timeZoneId,
                                    invite.optInt("createdAt"),
                                    DateFormats.dateTimeFormat
                                )
                                matchings.add(match)
                            }
                        }
                        // Sorting is skipped for zero or one entry, since there is nothing to
                        // order.
                        if (matchings.size > 1) Collections.sort(matchings, ItemComparator())
                        adapter!!.setItems(matchings)
                        adapter!!.notifyDataSetChanged()

                        // The own entry counts as an item, so the empty view only appears when
                        // there are no invitations and no description.
                        if (matchings.isEmpty()) {
                            binding?.empty?.root?.visibility = View.VISIBLE
                        } else  {
                            binding?.empty?.root?.visibility = View.GONE
                        }
                    }
                    binding?.refreshLayout?.isRefreshing = false
                }
            }

            // On error only the spinner stops; the list and the empty view keep their previous
            // state.
            override fun onError(error: ApiResponse) {
                currentCall = null
                binding?.refreshLayout?.isRefreshing = false
            }
        }
        // With version 3 the path becomes baseUrl + "/hotel-match/3/list.json", followed by the
        // client's query parameters.
        val endpoint = MKApp.instance.config.baseUrl + "/hotel-match/" + r.getConfigInt("PARTICIPANTS_VERSION") + "/list.json" + r.buildQueryParams()
        val call = r.get(endpoint)
        call.enqueue(ParsedResponseCallback(r, cb))
        // The reference is stored after enqueueing, and both callbacks clear it when the call
        // finishes.
        currentCall = call
    }

    /**
     * Reloads whenever a "refresh-matching" local broadcast arrives; it is registered in
     * onViewCreated and unregistered in onDestroyView.
     */
    val refreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadMatchings()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registration in onViewCreated, so a destroyed view does not keep
        // receiving broadcasts.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(refreshReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the fragment resumes; by then onViewCreated has set the client and
        // the user manager.
        loadMatchings()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userManager = UserApi(activity)
        apiClient = MKApp.instance!!.conferenceSync
        // The launcher is registered while the view is being created, before the fragment starts,
        // as the Activity Result API requires.
        participantsLauncher = registerForActivityResult(
            StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                // A result without a Participant extra is ignored.
                val ps: Participant = data?.getSerializableExtra("participant") as? Participant ?: return@registerForActivityResult
                selectedParticipant = ps
                // Asks the user to confirm the invitation, naming the picked participant's nick,
                // with InviteHotelTask passed as the alert's action.
                AppUtils.showAlert(this, null, getString(R.string.alert_invited_to_matching, ps.nick), getString(R.string.no), getString(R.string.yes), null, InviteHotelTask(this))
            }
        }
        binding?.empty?.root?.setText(R.string.empty)
        binding?.recyclerList?.setLayoutManager(LinearLayoutManager(activity))
        event = ConferenceDatabase.getConference()
        // Adding the own entry before the adapter exists lets it show before the first load
        // finishes.
        addOwnMatching()
        adapter = MatchingAdapter(
            userManager.user,
            UserApi.getHotelRoom(),
            matchings,
            { position: Int, status: Int ->
                var msg = ""
                // the question depends on the status the matching would change to
                when(status)
                {
                    // Target status 2 asks the reject question, 3 or 4 ask the cancel question,
                    // and any other status asks the accept question.
                    2 -> msg = getString(R.string.alert_matching_change_reject)
                    3, 4 -> msg = getString(R.string.alert_matching_change_cancel)
                    else -> msg = getString(R.string.alert_matching_change_accept)
                }
                // The action receives the row position and the target status for the confirmed
                // change.
                AppUtils.showAlert(this, null, msg, getString(R.string.no), getString(R.string.yes), null, HotelMatchStatusAction(this, position, status)) })
        { avatarImage: View, user: Participant ->
            val options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), avatarImage, "gallery").toBundle()
            // Without an activity there is no context to start the profile screen from, so the tap
            // is ignored.
            if (activity != null) {
                val intent = Intent(activity, ProfileActivity::class.java)
                intent.putExtra("object", user)
                startActivity(intent, options)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            }
        }

        binding?.recyclerList?.setAdapter(adapter)
        binding?.refreshLayout?.setOnRefreshListener {
            // A new UserApi reads the current login state on each swipe.
            if (UserApi(activity).user == null) {
                // The spinner is stopped at once because no request is made while logged out.
                binding?.refreshLayout?.isRefreshing = false
                AppUtils.showAlert(this, getString(R.string.alert_chat_must_be_login))

            } else {
                binding?.refreshLayout?.isRefreshing = true
                loadMatchings()
            }
        }
        binding?.addButton?.setOnClickListener { v: View? ->
            var hasAccepted = false
            // an accepted matching blocks new invitations
            for (match in matchings) if (match.status == 1) {
                hasAccepted = true
                break
            }
            // This check runs before the hotel room and login checks, so an accepted matching
            // gives its own message first.
            if (hasAccepted) {
                AppUtils.showMessage(this, getString(R.string.alert_matching_has_accepted))
                return@setOnClickListener
            }
            // An assigned hotel room blocks new invitations, and the message shows that room.
            if (UserApi.getHotelRoom() != null)
            {
                AppUtils.showMessage(this, getString(R.string.alert_matching_room_exist, UserApi.getHotelRoom()))
                return@setOnClickListener
            }
            if ((userManager.user == null)) {
                AppUtils.showAlert(this, getString(R.string.alert_chat_must_be_login))
                return@setOnClickListener
            }
            // Before the first successful load there is no exclusion list, so the tap is ignored.
            if (unavailableParticipants == null) return@setOnClickListener
            val intent = Intent(activity, ParticipantsActivity::class.java)
            intent.putExtra("filtered", true)
            // The excluded ids are passed as JSON array text, for example "[4,9]".
            intent.putExtra("ids", unavailableParticipants!!.toString())
            participantsLauncher?.launch(intent)
            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        }
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(refreshReceiver, IntentFilter("refresh-matching"))
        // The configured accent color is used when app config exists; otherwise the accent2
        // resource is used. The same choice is repeated below for the add button.
        val prColor =
            if (MKApp.instance!!.appConfig != null) MKApp.instance!!.appConfig!!.accentColor else ContextCompat.getColor(
                MKApp.instance!!, R.color.accent2
            )
        binding?.refreshLayout?.setColorSchemeColors(prColor)
        val color = if (MKApp.instance!!.appConfig != null) MKApp.instance!!.appConfig!!.accentColor else ContextCompat.getColor(
            MKApp.instance!!, R.color.accent2
        )
        binding?.addButton?.let { AppUtils.tintButton(it, color) }
    }

    companion object

}
