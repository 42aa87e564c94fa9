/*
 * Shows the signed-in user's chat rooms in a swipe-to-refresh list and opens a chat when a room or
 * a picked participant is chosen. loadDataFromDb reads the ChatRoom table off the main thread,
 * adds section headers and diffs the result into ChatRoomAdapter. refreshChatRooms asks the
 * repository for fresh rooms, and a local "refresh-read" broadcast or a change in the repository's
 * rooms data starts a new reload or refresh. The manualRefresh flag, set by refreshChatRooms,
 * decides whether a reload may hide the refresh spinner.
 */
package app.screens

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.ChatRoomAdapter
import app.adapters.ChatRoomsDiffCallback
import app.base.BaseFragment
import app.conference.AppConfig
import app.core.chat.ChatRepository
import app.core.chat.ChatRoom
import app.model.Participant as MeetingSlot
import app.network.auth.UserApi
import app.ui.binding.EmptyTextBinding
import app.ui.binding.FabListBinding
import app.utils.AppUtils.showAlert
import app.utils.AppUtils.tintButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.ChatActivity
import pl.elnobex.mkonferencja.activities.ParticipantsActivity

class ChatRoomsFragment : BaseFragment<FabListBinding>() {

    /**
     * Assigned in onViewCreated only when a current user exists, so it stays null for a signed-out
     * user and loadDataFromDb then yields no rooms.
     */
    private var chatDatabase: ChatRepository? = null
    private var chatAdapter: ChatRoomAdapter? = null

    /**
     * Once refreshChatRooms sets this, loadDataFromDb stops clearing the spinner.
     */
    private var manualRefresh = false
    /**
     * Reads every room on the IO dispatcher, then builds the adapter list on the main thread,
     * skipping the UI work if the fragment has lost its activity.
     */
    override fun loadDataFromDb(): Job = lifecycleScope.launch {
        var rooms: ArrayList<ChatRoom>? = null
        withContext(Dispatchers.IO) {
            var result: ArrayList<ChatRoom>? = null
            // With no current user, or no repository, rooms stays null, which later shows the
            // empty-state text.
            if (UserApi(context).loadCurrentUser() != null) {
                val database = chatDatabase
                if (database != null) {
                    val helper = database.database
                    val currentUser = UserApi(helper.context).loadCurrentUser()
                    // Ordering by type descending puts higher types first, so type-1 rooms come
                    // before type-0 rooms, each group ordered by position and then newest
                    // timestamp.
                    val cursor = helper.readableDatabase
                        .rawQuery("SELECT * FROM ChatRoom ORDER BY type DESC, position ASC, timestamp DESC", null)
                    // An empty table leaves the cursor after the last row at once, so the loop
                    // adds nothing and result stays an empty list.
                    cursor.moveToFirst()
                    result = ArrayList()
                    while (!cursor.isAfterLast) {
                        result.add(helper.readRoom(cursor, currentUser))
                        cursor.moveToNext()
                    }
                    cursor.close()
                }
            }
            rooms = result
        }
        if (activity != null) {
            val adapter = chatAdapter
            if (adapter != null) {
                val items = ArrayList<ChatRoom>()
                rooms?.let { items.addAll(it) }

                // insert a header item before the first room of each type
                val firstTypeOne = items.indexOfFirst { it.type == 1 }
                if (firstTypeOne >= 0) {
                    val header = ChatRoom()
                    header.id = -1
                    header.type = 1
                    header.flags = 0
                    // Inserted at the first type-1 room's index, so the header sits directly
                    // before that room.
                    items.add(firstTypeOne, header)
                }
                // Searched after the type-1 header is inserted, so the index already accounts for
                // that shift. Example: [t1, t1, t0] becomes [H1, t1, t1, t0], then the type-0
                // index is 3, giving [H1, t1, t1, H0, t0].
                val firstTypeZero = items.indexOfFirst { it.type == 0 }
                if (firstTypeZero >= 0) {
                    val header = ChatRoom()
                    // Headers use negative ids -1 and -2, which keeps them apart from each other
                    // and from database room ids.
                    header.id = -2
                    header.type = 0
                    header.flags = 0
                    items.add(firstTypeZero, header)
                }

                // The diff must be computed before adapter.items is replaced; otherwise both sides
                // would be the new list and no changes would be dispatched.
                val diffResult = DiffUtil.calculateDiff(ChatRoomsDiffCallback(adapter.items, items))
                adapter.items.clear()
                adapter.items.addAll(items)
                diffResult.dispatchUpdatesTo(adapter)
            }
            if (!manualRefresh) {
                content?.swipeRefresh?.isRefreshing = false
            }
            // Checks rooms rather than items, so the inserted headers never hide the empty-state
            // text.
            if (rooms.isNullOrEmpty()) {
                content?.empty?.textView?.visibility = View.VISIBLE
            } else {
                content?.empty?.textView?.visibility = View.GONE
            }
        }
    }

    private var participantsLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Registered only between onResume and onPause, so "refresh-read" broadcasts sent while the
     * fragment is paused do not reload the list.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadData()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Binds the views by hand. missingId always holds the id of the next view to look up, so
        // the exception names the first one the layout lacks.
        val view = inflater.inflate(R.layout.fragment_chat_rooms, container, false)
        var missingId = R.id.empty
        val emptyText = view.findViewById<TextView>(R.id.empty)
        if (emptyText != null) {
            val empty = EmptyTextBinding(emptyText, emptyText)
            missingId = R.id.fabNewChat
            val fab = view.findViewById<FloatingActionButton>(R.id.fabNewChat)
            if (fab != null) {
                missingId = R.id.recyclerViewChatRooms
                val recycler = view.findViewById<RecyclerView>(R.id.recyclerViewChatRooms)
                if (recycler != null) {
                    missingId = R.id.swipeRefreshLayoutChat
                    val swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutChat)
                    if (swipeRefresh != null) {
                        // The cast requires the layout's root to be a RelativeLayout.
                        content = FabListBinding(
                            view as RelativeLayout,
                            empty,
                            fab,
                            recycler,
                            swipeRefresh
                        )
                        return content?.root
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(refreshReceiver)
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(refreshReceiver, IntentFilter("refresh-read"))
        // Warns on every resume while the user is signed out. The list itself just stays empty.
        if (!UserApi(activity).isLoggedIn()) showAlert(
            this,
            getString(R.string.alert_chat_must_be_login)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        content?.empty?.textView?.setText(R.string.no_chat_messages)
        content?.empty?.textView?.visibility = View.GONE

        val userApi = UserApi(activity)
        if (userApi.loadCurrentUser() != null)
            // Taken once per view creation, so signing in later does not attach the repository
            // until the view is created again.
            chatDatabase = MKApp.instance!!.chatRepository

        // Tapping a room opens ChatActivity for that room's id.
        chatAdapter = ChatRoomAdapter(requireActivity()) { room ->
            if (activity != null) {
                val intent = Intent(activity!!, ChatActivity::class.java).apply {
                    putExtra("roomId", room.id)
                }
                startActivity(intent, null)
                activity?.overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_from_center_to_left
                )
            }
        }
        // Registered in onViewCreated, which runs before the fragment starts, as result launchers
        // require.
        participantsLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val participant =
                    result.data?.getSerializableExtra("participant") as? MeetingSlot
                if (participant != null) {
                    if (activity != null) {
                        val intent = Intent(activity!!, ChatActivity::class.java).apply {
                            putExtra("receiverId", participant.id)
                            // The display name falls back to the nick when the first name is null
                            // or blank. Example: firstName "Ann", lastName "Lee" gives "Ann Lee".
                            putExtra(
                                "name",
                                if (participant.firstName.isNullOrBlank())
                                    participant.nick
                                else "${participant.firstName} ${participant.lastName}"
                            )
                        }
                        startActivity(intent, null)
                        activity?.overridePendingTransition(
                            R.anim.slide_in_right,
                            R.anim.slide_from_center_to_left
                        )
                    }
                    activity?.overridePendingTransition(
                        R.anim.slide_in_right,
                        R.anim.slide_from_center_to_left
                    )
                }
            }
        }

        content?.recycler?.setHasFixedSize(true)
        content?.recycler?.layoutManager = LinearLayoutManager(activity).apply {
            recycleChildrenOnDetach = true
        }
        content?.recycler?.adapter = chatAdapter
        content?.swipeRefresh?.setColorSchemeColors(
            MKApp.instance!!.appConfig?.accentColor
                ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2)
        )
        content?.swipeRefresh?.setOnRefreshListener {
            refreshChatRooms()
        }

        content?.fab?.let {
            tintButton(
                it,
                MKApp.instance!!.appConfig?.accentColor
                    ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2)
            )
        }

        // The checks run in order: a curfew message from the settings blocks first, then a missing
        // user, and only then the participant picker opens. Its result goes to
        // participantsLauncher.
        content?.fab?.setOnClickListener {
            try {
                val settings: AppConfig? = this.userSettings
                val message: String? = settings?.getCurfewMessage(activity, 2)
                if (!TextUtils.isEmpty(message)) {
                    showAlert(this, message!!)
                } else if (userApi.loadCurrentUser() == null) {
                    showAlert(this, getString(R.string.alert_chat_must_be_login))
                } else {
                    val intent = Intent(activity, ParticipantsActivity::class.java)
                    participantsLauncher?.launch(intent)
                    activity?.overridePendingTransition(
                        R.anim.slide_in_right,
                        R.anim.slide_from_center_to_left
                    )
                }
            } catch (e: Exception) {
            }
        }

        // Hides the new-chat button when the settings define chat groups and the user belongs to
        // none of them.
        userSettings?.let { settings ->
            if (settings.hasChatGroups() && !UserApi.hasAnyGroup(userSettings?.chatGroupIds))
                content?.fab?.hide()
        }

        // Shows the stored rooms at once, then asks for a fresh set.
        loadData()
        refreshChatRooms()

        // Bound to the view's lifecycle, so observation stops when the view is destroyed. Each
        // emitted value starts another refresh.
        MKApp.instance!!.chatRepository.rooms.observe(viewLifecycleOwner) {
            refreshChatRooms()
        }
    }

    /**
     * Signed-out users get the spinner stopped and an alert, and no request is made.
     */
    fun refreshChatRooms() {
        UserApi(activity).loadCurrentUser() ?: run {
            content?.swipeRefresh?.isRefreshing = false
            showAlert(this, getString(R.string.alert_chat_must_be_login))
            return
        }

        // The spinner is turned on both now and in a posted runnable, so it is also set after any
        // layout work already queued on the view.
        content?.swipeRefresh?.post {
            content?.swipeRefresh?.isRefreshing = true
        }
        manualRefresh = true
        content?.swipeRefresh?.isRefreshing = true

        // Keeps the returned request in pendingRequest. The outcome is handled by
        // ChatRoomsCallback, which gets a reference to this fragment.
        pendingRequest = chatDatabase?.fetchRoomsIntegrated(UserApi.getGroupsArray(), ChatRoomsCallback(this))
    }

    companion object
}
