package app.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.ChatAdapter
import app.base.BaseFragment
import app.conference.ApiClient
import app.core.chat.ChatMessage
import app.core.chat.ChatRepository
import app.media.picker.ImagePicker
import app.model.User
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.ui.binding.ChatBinding
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.ChatActivity
import pl.mkonferencja.mowievents.R
import java.io.File

/**
 * One chat conversation: the stored messages of the room, refreshed from the server, and a bar to
 * send text or a picture. Without a room id, the messages go to the participant receiverId, in the
 * private room shared with them if there is one.
 */
class ChatFragment : BaseFragment<ChatBinding>() {

    companion object {
        /** The room of the resumed chat screen, -1 when none. */
        var activeRoomId = -1

        /** True while a chat screen is started. */
        var isOpened = false

        /** True while a chat screen is resumed. */
        var isResumed = false

        fun newInstance(roomId: Int, receiverId: Int = -1, hideTitle: Boolean = false): ChatFragment {
            val fragment = ChatFragment()
            val arguments = Bundle()
            arguments.putInt("roomId", roomId)
            arguments.putInt("receiverId", receiverId)
            arguments.putBoolean("hideTitle", hideTitle)
            fragment.arguments = arguments
            return fragment
        }
    }

    var repository: ChatRepository? = null
    var session: User? = null
    var chatAdapter: ChatAdapter? = null
    var pendingAttachmentPath: String? = null

    /** Set once messages of the room were loaded from the server while it is shown. */
    var hasRead = false

    private var roomId = -1
    private var receiverId = -1
    private var hideTitle = false
    private var sending = false
    private var mediaPicker: ImagePicker? = null

    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            lifecycleScope.launch {
                refreshMessages(this@ChatFragment, intent.getBooleanExtra("playSound", true))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        roomId = arguments?.getInt("roomId", -1) ?: -1
        receiverId = arguments?.getInt("receiverId", -1) ?: -1
        hideTitle = arguments?.getBoolean("hideTitle", false) ?: false
        // The picker registers its result launchers, which has to happen before the fragment starts.
        mediaPicker = ImagePicker.ofFragment(this, "chat_temp.jpeg", callback = ChatImageListener(ChatFragmentHolder(this)))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        content = ChatBinding.inflate(inflater, container)
        return content?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val repo = MKApp.instance!!.chatRepository
        repository = repo
        session = UserApi(requireContext()).loadCurrentUser()
        // A private chat started from a participant continues the room already shared with them.
        if (roomId == -1 && receiverId != -1) {
            repo.findPrivateRoom(receiverId)?.let { roomId = it.id }
        }

        val adapter = ChatAdapter(requireActivity() as AppCompatActivity, session ?: User()) { message ->
            AppUtils.showAlert(
                this,
                message = getString(R.string.alert_remove_chat_message),
                negativeText = getString(R.string.no),
                positiveText = getString(R.string.yes),
                onPositive = DeleteConferenceAction(this, message)
            )
        }
        // The adapter shows the delete button to admins only.
        adapter.canDelete = true
        chatAdapter = adapter
        content?.recyclerView?.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        content?.recyclerView?.adapter = adapter

        val accentColor = userSettings?.accentColor ?: ContextCompat.getColor(requireContext(), R.color.accent2)
        content?.swipeRefresh?.setColorSchemeColors(accentColor)
        // Pulling down asks for the page of messages after those already shown.
        content?.swipeRefresh?.setOnRefreshListener { fetchMessages(chatAdapter?.itemCount ?: 0) }
        content?.sendButton?.setColorFilter(accentColor)
        content?.sendButton?.setOnClickListener { sendMessage() }
        content?.attachButton?.setOnClickListener { mediaPicker?.showPickerDialog() }
        content?.editText?.setKeyBoardInputCallbackListener { inputContentInfo, _, _ ->
            lifecycleScope.launch { ChatImageLoader(this@ChatFragment, inputContentInfo).loadImage() }
        }
        if (session == null) {
            content?.linearLayout?.visibility = View.GONE
            AppUtils.showAlert(this, getString(R.string.alert_chat_must_be_login))
        }

        loadData()
        fetchMessages(0)
    }

    override fun getDataFromDb(): Job = lifecycleScope.launch {
        val room = roomId
        val repo = repository
        var name: String? = null
        val messages = withContext(Dispatchers.IO) {
            if (room == -1 || repo == null) {
                ArrayList()
            } else {
                name = repo.getRoom(room)?.name
                repo.getMessages(room)
            }
        }
        val adapter = chatAdapter ?: return@launch
        adapter.items = messages
        adapter.notifyDataSetChanged()
        if (messages.isNotEmpty()) {
            content?.recyclerView?.scrollToPosition(messages.size - 1)
        }
        // The chat screen shows the room name, unless its title is hidden or was given.
        val host = activity
        if (!hideTitle && host is ChatActivity && TextUtils.isEmpty(host.title) && !TextUtils.isEmpty(name)) {
            host.title = name
        }
    }

    /** Asks the server for the messages of the room from the given index on and shows them. */
    fun fetchMessages(index: Int) {
        val repo = repository
        if (roomId == -1 || repo == null || session == null) {
            content?.swipeRefresh?.isRefreshing = false
            return
        }
        content?.swipeRefresh?.isRefreshing = true
        repo.fetchMessagesIntegrated(roomId, index, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject?) {
                content?.swipeRefresh?.isRefreshing = false
                if (activity != null) {
                    markRead()
                    loadData()
                }
            }

            override fun onError(error: ApiClient.ApiResponse) {
                content?.swipeRefresh?.isRefreshing = false
            }
        })
    }

    /** Tells the rooms list and the calling screen that the room was read. */
    private fun markRead() {
        hasRead = true
        (activity as? ChatActivity)?.resultRequested = true
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(Intent("refresh-read"))
    }

    private fun sendMessage() {
        val repo = repository ?: return
        if (session == null) {
            AppUtils.showAlert(this, getString(R.string.alert_chat_must_be_login))
            return
        }
        val curfewMessage = userSettings?.getCurfewMessage(activity, 2)
        if (!TextUtils.isEmpty(curfewMessage)) {
            AppUtils.showMessage(this, curfewMessage, anchorView = content?.linearLayout)
            return
        }
        if (sending) {
            return
        }
        val text = AppUtils.getText(content?.editText).trim()
        val photo = pendingAttachmentPath
        if (text.isEmpty() && photo == null) {
            return
        }
        sending = true
        content?.sendButton?.visibility = View.INVISIBLE
        content?.progressBar?.visibility = View.VISIBLE
        val callback = SendCallback()
        if (photo != null) {
            repo.sendPhotoMessage(File(photo), text, roomId, receiverId, callback)
        } else {
            repo.sendMessage(roomId, text, receiverId, callback)
        }
    }

    /** Result of a sent message: the bar is cleared, or the error is shown. */
    private inner class SendCallback : ResultCallback<ChatMessage> {
        override fun onSuccess(result: ChatMessage?) {
            sending = false
            content?.sendButton?.visibility = View.VISIBLE
            content?.progressBar?.visibility = View.INVISIBLE
            content?.editText?.setText("")
            pendingAttachmentPath = null
            content?.image?.setImageDrawable(null)
            // The first message to a participant opens a new private room; the rooms list fetches it.
            if (roomId == -1 && result != null) {
                roomId = result.roomId
                activeRoomId = roomId
                repository?.updateRooms(System.currentTimeMillis())
            }
            if (activity != null) {
                markRead()
                loadData()
            }
        }

        override fun onError(error: ApiClient.ApiResponse) {
            sending = false
            content?.sendButton?.visibility = View.VISIBLE
            content?.progressBar?.visibility = View.INVISIBLE
            if (activity == null) {
                return
            }
            val message = when {
                error.body == null -> getString(R.string.error_connection)
                error.body.toString().contains("1014") -> userSettings?.buildCurfewMessage(activity, 2) ?: ""
                else -> getString(R.string.error)
            }
            AppUtils.showError(this@ChatFragment, message, anchorView = content?.linearLayout)
        }
    }

    override fun onStart() {
        super.onStart()
        isOpened = true
    }

    override fun onStop() {
        super.onStop()
        isOpened = false
    }

    override fun onResume() {
        super.onResume()
        Companion.isResumed = true
        activeRoomId = roomId
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refreshReceiver, IntentFilter("refresh-messages"))
    }

    override fun onPause() {
        super.onPause()
        Companion.isResumed = false
        activeRoomId = -1
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver)
    }
}

/** Fetches the newest messages of the shown room, with the notification sound when asked. */
internal suspend fun refreshMessages(fragment: ChatFragment, playSound: Boolean) {
    fragment.fetchMessages(0)
    PlaySoundTask(fragment, playSound).play()
}
