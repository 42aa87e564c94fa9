/*
 * Lists the conferences of one group from the local database, filtered and ordered by values saved
 * in the "publicConfig" preferences. The list is reloaded through the base class's loadData when
 * the view is created, when a local "ACTION_REFRESH_GROUPS" broadcast arrives, and when the group
 * fetch started in onResume succeeds. Tapping a code-secured conference that has not been
 * confirmed yet opens a TextInputDialog. Tapping any other conference activates it off the main
 * thread and restarts the task at SplashActivity.
 */
package app.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.adapters.EventsAdapter
import app.base.BaseFragment
import app.conference.ApiClient
import app.conference.ConferenceRepository
import app.conference.EncryptedPrefs
import app.conference.RegistrationListener
import app.dialogs.TextInputDialog
import app.model.Conference
import app.model.ConferenceGroup
import app.ui.binding.EventsListBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.SplashActivity

class EventsListFragment : BaseFragment<EventsListBinding>() {

    companion object {
        /** The events list of the group with this guid. */
        fun newInstance(guid: String?) = EventsListFragment().apply { configName = guid }
    }

    /**
     * Created in onViewCreated; until then it is null and getDataFromDb skips the adapter update.
     */
    private var eventsAdapter: EventsAdapter? = null
    /**
     * Group guid, set only through newInstance; when it is null, onResume starts no fetch and the
     * query receives null.
     */
    private var configName: String? = null
    /**
     * Re-read on every onViewCreated, where it defaults to 0 and showOldEvents defaults to true,
     * overriding the field initialisers.
     */
    private var eventsOrder = 0
    private var showOldEvents = false

    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            loadData()
        }
    }

    /**
     * Only onSuccess reacts, so a failed fetch leaves the list showing whatever the database
     * already held.
     */
    private val conferenceListener = object : RegistrationListener {
        override fun onResult(result: ConferenceGroup?) {}

        override fun onSuccess(data: JSONObject?) {
            loadData()
        }

        override fun onError(error: ApiClient.ApiResponse) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = EventsListBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val encryptedPrefs = EncryptedPrefs("publicConfig", false)
        eventsOrder = encryptedPrefs.getInt2("events_order", 0)
        showOldEvents = encryptedPrefs.getBoolean2("events_show_old", true)

        binding?.emptyView?.textView?.text = getString(R.string.no_events)

        eventsAdapter = EventsAdapter(context).also {
            binding?.listView?.adapter = it
        }
        binding?.listView?.setOnItemClickListener { parent, _, i, _ ->
            val adapter = parent.adapter as EventsAdapter
            // The clicked position indexes the same items list that getDataFromDb assigned.
            val conf = adapter.items!![i]

            // Each conference has its own preferences file, keyed by its slug, which holds the
            // confirmation flag.
            val prefs = EncryptedPrefs("config_${conf.slug}", false)
            // the access code is asked for only until it has been confirmed once
            if (conf.securedByCode && !prefs.getBoolean2("accessCodeConfirmed", false)) {
                val cancelButton = getString(R.string.cancel)
                val confirmButton = getString(R.string.ok)
                TextInputDialog().apply {
                    listener = PasswordCheckCallback(this@EventsListFragment, conf)
                    title = cancelButton
                    positiveText = confirmButton

                }.show(
                    requireActivity().supportFragmentManager,
                    "DialogInput"
                )
                // Returning here leaves launching to the dialog's callback, so a secured
                // conference does not open before its code is checked.
                return@setOnItemClickListener
            }

            launchConference(conf)
        }

        // Registered here and unregistered in onDestroyView, so refreshes only reach a fragment
        // that still has a view.
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(refreshReceiver, IntentFilter("ACTION_REFRESH_GROUPS"))

        loadData()
    }

    override fun onResume() {
        super.onResume()
        val repository = MKApp.instance!!.conferenceRepository
        configName?.let {
            // Runs on every resume, so each return to the screen asks the repository for the group
            // again.
            pendingTask = repository.fetchConferenceGroup(it, conferenceListener)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(refreshReceiver)
        binding = null
    }

    /**
     * The IO block activates the group, marks the conference active by group guid and slug, then
     * starts a log session. If the fragment is detached when the block finishes, navigation is
     * skipped.
     */
    fun launchConference(conference: Conference) = lifecycleScope.launch {
        withContext(Dispatchers.IO) {
            val b = MKApp.instance!!
            ConferenceRepository.activateGroup(context, conference.groupGuid, conference)
            val repl = b.conferenceRepository
            repl.setActiveConference(conference.groupGuid, conference.slug)
            b.logManager.startSession(b.config.conferenceId)
        }

        (activity?: return@launch).run {
            this@EventsListFragment.startActivity(
                Intent(this, SplashActivity::class.java).apply {
                    putExtra("conference", conference)
                    // Clearing the task makes SplashActivity the only activity, so pressing back
                    // cannot return to this list.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
            )
            this@EventsListFragment.activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        }
    }

    /**
     * The query runs on the IO dispatcher; the adapter and empty view are then updated on the main
     * thread.
     */
    override fun getDataFromDb() = lifecycleScope.launch {
        val events = withContext(Dispatchers.IO) {
            val repo = MKApp.instance!!.conferenceRepository.database
            ConferenceRepository.GroupDatabase.queryConferences(repo, configName, eventsOrder, showOldEvents)
        }
        eventsAdapter?.run {
            items = events
            notifyDataSetChanged()
        }
        // The condition is true when events is null (null != false) or empty, so both cases show
        // the "no events" text.
        if (events?.isEmpty() != false) {
            binding?.emptyView?.textView?.visibility = View.VISIBLE
        } else {
            binding?.emptyView?.textView?.visibility = View.GONE
        }
    }
}
