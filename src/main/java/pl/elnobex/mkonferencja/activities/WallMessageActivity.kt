/*
 * Shows one wall entry and its comment thread in one RecyclerView, with the entry row on top and
 * the comments below it. On create it takes the entry from the intent, or only its id. It then
 * calls loadData for the local copy and fetchWallMessage for the server copy. commentsCallback
 * swaps in the fresh entry and calls loadData again, and getDataFromDb reads comments on the IO
 * dispatcher, attaches their authors, writes the entry back and updates both adapters on the main
 * thread. A local "refresh-wall" broadcast for the open entry repeats the fetch with
 * refreshPending set, so new comments show the "more" button instead of jumping. The flags
 * resultChanged, refreshPending, scrollRequested, needsScroll and sending carry state between
 * these steps and the action objects that receive this activity.
 */
package pl.elnobex.mkonferencja.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.RingtoneManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.SparseArray
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import app.utils.AppUtils.animateScale
import app.utils.AppUtils
import app.utils.AppUtils.lastPosition
import app.utils.AppUtils.showAlert
import app.utils.AppUtils.showMessage
import app.base.BaseActivity
import app.adapters.CommentAdapter
import conference.app.core.adapters.WallMessageAdapter
import app.ui.callbacks.WallImageTarget
import app.ui.callbacks.WallCommentSendCallback
import app.ui.callbacks.WallLikeCallback
import app.ui.callbacks.WallCommentDeleteAction
import app.ui.callbacks.WallEntryDeleteAction
import app.ui.callbacks.WallReportSendAction
import conference.app.core.callbacks.LikeButtonShrinkAction
import app.conference.ApiClient
import app.conference.GlideApp
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.conference.ConferenceDatabase.getParticipant
import app.store.tasks.WallRepository
import app.ui.binding.ExtendedFabListBinding
import app.dialogs.SendMessageDialog
import app.model.ChatRoom
import app.model.Comment
import app.model.GalleryItem
import app.model.GalleryPhoto
import app.model.Participant as MeetingSlot
import app.model.User
import okhttp3.Call
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.ArrayList

class WallMessageActivity : BaseActivity() {
    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it only reacts while
     * this screen exists.
     */
    private val broadcastReceiver = RefreshReceiver()
    /**
     * Main-looper handler for the delayed finish; onDestroy clears it with
     * removeCallbacksAndMessages(null), so a pending finish never runs after destruction.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set once the entry was refreshed from the server or deleted; finish turns it into RESULT_OK
     * for the caller.
     */
    internal var resultChanged: Boolean = false
    /**
     * True only between a broadcast-driven refresh and the next getDataFromDb, which then may show
     * buttonMore instead of scrolling.
     */
    internal var refreshPending: Boolean = false
    /**
     * Starts true so the first database load scrolls to the last comment; getDataFromDb clears it
     * after that scroll.
     */
    private var needsScroll: Boolean = true
    /**
     * When true, the next getDataFromDb scrolls to the end and skips the buttonMore check.
     */
    internal var scrollRequested: Boolean = false
    /**
     * Guards against a second postComment while one is running; the send click sets it before
     * posting.
     */
    internal var sending: Boolean = false
    internal lateinit var binding: ExtendedFabListBinding
    /**
     * Adapter for the entry row; it is only ever given a one-item list with the current
     * wallMessage.
     */
    private var photoCallbackHolder: WallMessageAdapter? = null
    private var commentAdapter: CommentAdapter? = null
    internal var wallRepository: WallRepository? = null
    /**
     * Last list read from the database and the source of the positions used by onDeleteClick and
     * updateScroll; null until the first read finds comments.
     */
    private var comments: ArrayList<Comment>? = null
    /**
     * Its result handler writes pendingBitmap as a JPEG into the document the user picked.
     */
    internal var saveImageLauncher: ActivityResultLauncher<Intent>? = null
    @SuppressLint("SimpleDateFormat")
    internal var wallMessage: ChatRoom? = null
    private var currentUser: User? = null
    /**
     * The in-flight fetch, kept so onDestroy can cancel it.
     */
    private var loadJob: Call? = null
    internal var pendingBitmap: Bitmap? = null
    /**
     * One smooth scroller, reused for every scroll to the last comment.
     */
    private var scrollListener: LinearSmoothScroller? = null

    /**
     * Used for deleting the entry: success marks the result changed and closes the screen, so the
     * caller gets RESULT_OK. On error, a missing response body means no connection, and any body
     * means a server error.
     */
    internal val deleteCallback = object : ResultCallback<ChatRoom> {
        override fun onSuccess(result: ChatRoom?) {
            dismissProgress()
            resultChanged = true
            finish()
        }

        override fun onError(error: ApiClient.ApiResponse) {
            dismissProgress()
            val message = if (error.body == null) {
                getString(R.string.error_connection)
            } else {
                getString(R.string.error)
            }
            showMessage(this@WallMessageActivity, message)
        }
    }

    /**
     * Handles the server copy of the entry. A non-null result makes the list visible (it is hidden
     * when only an id was passed), marks the entry expanded, attaches its author, replaces the
     * entry row and reloads comments from the database. A null result means the entry is gone.
     */
    private val commentsCallback = object : ResultCallback<ChatRoom> {
        override fun onSuccess(result: ChatRoom?) {
            if (result != null) {
                val binding = binding
                // 0 is View.VISIBLE.
                binding.recyclerViewComments.visibility = 0
                wallMessage = result
                result.isExpanded = true
                val context = applicationContext
                result.participant = getParticipant(context, wallMessage!!.createdBy)
                resultChanged = true
                wallMessage?.run { photoCallbackHolder?.setItems(listOf(this)) }
                loadData()
            }
            binding.swipeRefreshLayoutWallDetail.isRefreshing = false
            if (result == null) {
                // the message no longer exists, close the screen
                handler.postDelayed({ finish() }, 50L)
            }
        }

        override fun onError(error: ApiClient.ApiResponse) {
            binding.swipeRefreshLayoutWallDetail.isRefreshing = false
        }
    }

    /**
     * RESULT_OK is set only when something changed, so an unchanged visit returns the default
     * result.
     */
    override fun finish() {
        if (resultChanged) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }

    /**
     * Database and repository reads run on the IO dispatcher; adapter and view updates run after
     * withContext returns, back on the main thread.
     */
    override fun getDataFromDb(): Job = lifecycleScope.launch {
        withContext(Dispatchers.IO) {
            val loadedComments = wallRepository?.run {
                wallDatabase.commentDao().getByWallId(currentMessageId)
            }
            if (loadedComments != null) {
                val participantsById = SparseArray<MeetingSlot>()
                // Each comment gets its author through getParticipant, keyed by createdBy.
                for (index in 0 until loadedComments.size) {
                    val comment = loadedComments[index]
                    var participant = participantsById.get(comment.createdBy)
                    if (participant == null) {
                        participant = getParticipant(this@WallMessageActivity, comment.createdBy)
                    }
                    comment.participant = participant
                }
                comments = loadedComments as ArrayList<Comment>
            }

            val repository = wallRepository
            // The stored entry replaces wallMessage, so a copy from the intent is overwritten once
            // the store has one.
            wallMessage = repository?.findWallEntry(currentMessageId)
            wallMessage?.apply {
                isExpanded = true
            }

            wallMessage?.apply {
                if (participant == null) {
                    participant = getParticipant(applicationContext, createdBy)
                }
            }

            wallMessage?.apply {
                // commentsCount follows the number of comments just loaded, or null when none were
                // read.
                commentsCount = comments?.size
            }

            // The expanded entry, with its author and count, is written back to the message table.
            wallMessage?.let { message ->
                wallRepository?.run { wallDatabase.messageDao().insert(message) }
            }
        }

        commentAdapter?.updateComments(comments)

        // Only for a broadcast refresh that asked for no scroll. The button appears when the last
        // row is off screen: with the last index at 5, a last visible position of 3 shows it, and
        // 5 does not.
        if (refreshPending && !scrollRequested) {
            val layoutManager = binding.recyclerViewComments.layoutManager as? LinearLayoutManager
            val visibleItemPosition = layoutManager?.findLastVisibleItemPosition() ?: 0
            // Index of the last comment in the whole list, header row included: 5 comments give 5.
            val itemCount = (binding.recyclerViewComments.adapter?.itemCount ?: 0) - 1
            if (visibleItemPosition < itemCount) {
                binding.buttonMore.show()
            }
        }
        // Either an explicit request or the first load scrolls to the end, and both flags are
        // cleared so later loads stay in place.
        if (scrollRequested || needsScroll) {
            needsScroll = false
            scrollRequested = false
            updateScroll(this@WallMessageActivity)
        }
        refreshPending = false
        wallMessage?.run {
            photoCallbackHolder?.setItems(listOf(this))
        }
    }

    /**
     * Shows the refresh spinner; commentsCallback stops it on success or error.
     */
    fun fetchWallMessage() {
        binding.swipeRefreshLayoutWallDetail.isRefreshing = true
        loadJob = wallRepository?.fetchComments(currentMessageId, commentsCallback)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)

        binding = ExtendedFabListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setTitle(getString(R.string.details))

        // Registered in onCreate because result launchers must be registered before the activity
        // is started.
        saveImageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                val uri = data?.data
                if (uri != null) {
                    try {
                        val stream = contentResolver.openOutputStream(uri)
                        stream?.use {
                            val output = ByteArrayOutputStream()
                            // Quality 90 JPEG. If pendingBitmap is null, nothing is compressed and
                            // an empty byte array is written.
                            pendingBitmap?.compress(Bitmap.CompressFormat.JPEG, 90, output)
                            it.write(output.toByteArray())
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        AppUtils.showError(this, getString(R.string.error))
                    }
                }
            }
        }

        // RecyclerView.NO_POSITION has the same value as LinearSmoothScroller.SNAP_TO_START, so
        // the target row is aligned to the top.
        scrollListener = object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int = RecyclerView.NO_POSITION
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        currentUser = UserApi(this).loadCurrentUser()

        // When only an id is passed, the list stays hidden (8 is View.GONE) until the server
        // answers, and a missing id gives -1.
        val transferMessage = intent.getSerializableExtra("wallMessage") as? ChatRoom
        wallMessage = transferMessage
        if (transferMessage == null) {
            binding.recyclerViewComments.visibility = 8
            currentMessageId = intent.getIntExtra("wallMessageId", -1)
        } else {
            transferMessage.isExpanded = true
            currentMessageId = transferMessage.id
        }

        (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(currentMessageId + 100000)

        // Row actions for the entry row; each reads the activity's current wallMessage, not the
        // adapter position.
        val rowCallback = object : WallMessageAdapter.Listener {
            override fun onImageClick(view: View?, position: Int) {
                openGalleryDetail(this@WallMessageActivity, view!!)
            }

            // A user who neither wrote the entry nor is an admin can only report it (comment id 0,
            // where comment reports pass the comment's id). The author or an admin gets a delete
            // confirmation instead.
            override fun onMoreClick(view: View?, position: Int) {
                val userId = wallMessage?.createdBy
                val activeMemberId = currentUser?.id
                if (userId != activeMemberId && !UserApi.isAdmin()) {
                    showReportDialog(this@WallMessageActivity, wallMessage, 0)
                } else {
                    showAlert(
                        this@WallMessageActivity,
                        message = getString(R.string.alert_remove_wall_entry),
                        negativeText = getString(R.string.no),
                        positiveText = getString(R.string.yes),
                        onPositive = WallEntryDeleteAction(this@WallMessageActivity)
                    )
                }
            }

            override fun onAvatarClick(view: View?, position: Int) {
                val imageView = view as? ImageView ?: return
                openProfile(this@WallMessageActivity, wallMessage!!.participant, imageView)
            }

            // A non-empty curfew message blocks liking, and so does liking one's own entry.
            // Otherwise the button is disabled during the request, scaled up, and the opposite of
            // the current liked state is sent, with null counting as not liked.
            override fun onLikeClick(view: View?, position: Int) {
                if (wallMessage == null) {
                    return
                }
                val config = getAppConfig()
                val curfewMessage = config?.getCurfewMessage(applicationContext, 1)
                if (!TextUtils.isEmpty(curfewMessage)) {
                    showMessage(this@WallMessageActivity, curfewMessage!!)
                } else if (wallMessage?.createdBy == currentUser?.id) {
                    showMessage(this@WallMessageActivity, getString(R.string.wall_cant_like_yourself))
                } else {
                    view?.isEnabled = false
                    animateScale(view, 1.2f, 1.2f, 200, onEnd = LikeButtonShrinkAction(view))
                    wallRepository?.sendLike(wallMessage, !(wallMessage?.liked ?: false), WallLikeCallback(this@WallMessageActivity, view))
                }
            }

            // The progress dialog stays up while Glide loads the photo as a bitmap into
            // WallImageTarget.
            override fun onSaveImageClick(view: View?, position: Int) {
                showProgress(getString(R.string.in_progress))
                GlideApp.with(this@WallMessageActivity)
                    .asBitmap()
                    .load(wallMessage?.photo)
                    .into(WallImageTarget(this@WallMessageActivity))
            }

            override fun onVideoClick(view: View?, position: Int) {
                val intent = Intent(this@WallMessageActivity, VideoActivity::class.java)
                intent.putExtra("url", wallMessage?.video ?: "")
                startActivity(intent, null)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            }

            // commentCount is a flag, 1 for no comments and 0 for some, so the tap only scrolls
            // when comments exist.
            override fun onCommentsClick(position: Int) {
                val comments = comments
                val commentCount = if (comments == null || comments.isEmpty()) { 1 } else { 0 }
                if (commentCount == 0) {
                    updateScroll(this@WallMessageActivity)
                }
            }

            override fun onLikesClick(position: Int) {
                val intent = Intent(this@WallMessageActivity, ParticipantsActivity::class.java)
                intent.putExtra("ids", wallMessage?.usersLiked)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            }

            override fun onPhotoClick(view: View?, position: Int) {
                openGalleryDetail(this@WallMessageActivity, view!!)
            }
        }
        photoCallbackHolder = WallMessageAdapter(rowCallback)

        val commentActionListener = object : CommentAdapter.CommentActionListener {
            override fun onAvatarClick(participant: MeetingSlot?, imageView: ImageView) {
                if (participant != null) {
                    openProfile(this@WallMessageActivity, participant, imageView)
                }
            }

            // position indexes the comments list, so it must match what the adapter shows. Admins
            // get a delete confirmation, and everyone else gets a report dialog for that comment.
            override fun onDeleteClick(position: Int) {
                val comment = comments!![position]
                if (UserApi.isAdmin()) {
                    showAlert(
                        this@WallMessageActivity,
                        message = getString(R.string.alert_remove_wall_entry),
                        negativeText = getString(R.string.no),
                        positiveText = getString(R.string.yes),
                        onPositive = WallCommentDeleteAction(this@WallMessageActivity, comment.id)
                    )
                } else {
                    showReportDialog(this@WallMessageActivity, wallMessage, comment.id)
                }
            }
        }
        commentAdapter = CommentAdapter(commentActionListener)

        // An entry from the intent is shown at once, before any database read.
        wallMessage?.run {
            photoCallbackHolder?.setItems(listOf(this))
        }

        val progressBar = binding.progressBarSend
        // The spinner is tinted with the configured accent colour, or accent2 when there is no
        // config.
        progressBar.indeterminateDrawable?.apply {
            val repository = MKApp.instance!!
            val profile = repository.appConfig
            val accentColor = profile?.accentColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2)
            colorFilter = PorterDuffColorFilter(accentColor, PorterDuff.Mode.MULTIPLY)
        }
        // 4 is View.INVISIBLE, which keeps the spinner's space so the send button can swap with it
        // without shifting the layout.
        binding.progressBarSend.visibility = 4

        binding.editTextWallMessage.background?.apply {
            val repository = MKApp.instance!!
            val profile = repository.appConfig
            val accentColor = profile?.accentColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2)
            colorFilter = PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
        }

        binding.imageButtonWallSend.run {
            val repository = MKApp.instance!!
            val profile = repository.appConfig
            val accentColor = profile?.accentColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2)
            setColorFilter(accentColor)
            // A curfew message blocks sending. Otherwise, while no send is running, the text is
            // trimmed of characters up to space at both ends. Empty text is ignored, and anything
            // else hides the button, shows the spinner and posts the comment.
            setOnClickListener(View.OnClickListener {
                val config = getAppConfig()
                val curfewMessage = config?.getCurfewMessage(applicationContext, 1)
                if (!TextUtils.isEmpty(curfewMessage)) {
                    showMessage(this@WallMessageActivity, curfewMessage!!)
                } else {
                    if (!sending) {
                        val trimmed = AppUtils.getText(binding.editTextWallMessage).trim { it <= ' ' }
                        if (TextUtils.isEmpty(trimmed)) {
                            return@OnClickListener
                        }
                        sending = true
                        binding.imageButtonWallSend.visibility = 4
                        binding.progressBarSend.visibility = 0
                        wallRepository?.postComment(currentMessageId, trimmed, WallCommentSendCallback(this@WallMessageActivity))
                    }
                }
            })
        }

        binding.swipeRefreshLayoutWallDetail.run {
            setColorSchemeColors(ContextCompat.getColor(this@WallMessageActivity, R.color.primary))
            setOnRefreshListener {
                fetchWallMessage()
            }
        }

        // Assigned before loadData and fetchWallMessage below, which use it; the listeners above
        // only read it when they run.
        wallRepository = (MKApp.instance!!).wallRepository

        val recyclerView = binding.recyclerViewComments
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager

        // Order matters: the entry row is position 0 and comments follow, which the itemCount
        // check in getDataFromDb relies on.
        binding.recyclerViewComments.adapter = ConcatAdapter(photoCallbackHolder, commentAdapter)

        binding.run {
            // Hidden until a broadcast refresh leaves new comments off screen; a tap scrolls to
            // the end and hides it again.
            buttonMore.hide()
            buttonMore.setOnClickListener(View.OnClickListener {
                updateScroll(this@WallMessageActivity)
                (it as? ExtendedFloatingActionButton)?.hide()
            })
        }

        // Local data first for a quick display, then the network refresh.
        loadData()
        fetchWallMessage()
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, IntentFilter("refresh-wall"))
    }

    /**
     * The companion state is shared by all instances, so it is reset to -1 here. The pending fetch
     * and delayed finish are dropped before the receiver is removed.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
        currentMessageId = -1
        handler.removeCallbacksAndMessages(null)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * isVisible is true only between onResume and onPause.
     */
    override fun onPause() {
        super.onPause()
        isVisible = false
    }

    override fun onResume() {
        super.onResume()
        isVisible = true
    }

    /**
     * Static state and helpers shared by all instances of this screen.
     */
    companion object {
        var isVisible: Boolean = false
        var currentMessageId: Int = -1

        /**
         * The target comes from lastPosition applied to the loaded comments and is scrolled with
         * the shared smooth scroller.
         */
        private fun updateScroll(activity: WallMessageActivity) {
            activity.scrollListener?.targetPosition = lastPosition(activity.comments)
            val binding = activity.binding
            val layoutManager = binding.recyclerViewComments.layoutManager
            layoutManager?.startSmoothScroll(activity.scrollListener)
        }

        /**
         * Wraps the entry's photo address in a GalleryPhoto, using an empty string when there is
         * none, and opens it with a "gallery" shared-element transition from the tapped view.
         */
        private fun openGalleryDetail(activity: WallMessageActivity, view: View) {
            val intent = Intent(activity, GalleryDetailActivity::class.java)
            val photo = GalleryPhoto()
            photo.photo = activity.wallMessage?.photo ?: ""
            intent.putExtra("photo", photo as GalleryItem)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "gallery")
            activity.startActivity(intent, options.toBundle())
        }

        /**
         * The report dialog hands the entry and commentId to WallReportSendAction when the user
         * confirms.
         */
        private fun showReportDialog(activity: WallMessageActivity, message: ChatRoom?, commentId: Int) {
            SendMessageDialog.create(
                activity.getString(R.string.alert_report_wall),
                activity.getString(R.string.cancel),
                activity.getString(R.string.report),
                onConfirm = WallReportSendAction(activity, message, commentId)
            ).show(activity.supportFragmentManager, "Dialog")
        }

        /**
         * Passes the participant as the "object" extra, with a shared-element transition from the
         * avatar.
         */
        private fun openProfile(activity: WallMessageActivity, slot: MeetingSlot, holder: ImageView) {
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, holder, "gallery")
            val launchOptions = options.toBundle()
            val intent = Intent(activity, ProfileActivity::class.java)
            intent.putExtra("object", slot)
            activity.startActivity(intent, launchOptions)
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        }
    }

    /**
     * Reacts only when the broadcast's "id" (0 if missing) matches the open entry. It marks the
     * refresh as pending, fetches again and plays the default notification sound. The ringtone is
     * looked up on the IO dispatcher and played back on the main thread.
     */
    private inner class RefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getIntExtra("id", 0)
            val activity = this@WallMessageActivity
            if (activity.wallMessage?.run { this.id } == id) {
                refreshPending = true
                fetchWallMessage()
                try {
                    lifecycleScope.launch {
                        val context = this@WallMessageActivity
                        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                        withContext(Dispatchers.IO) {
                            RingtoneManager.getRingtone(context, uri)
                        }.play()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
