/*
 * Shows a conference wall: messages read from a local repository fill a list, a compose bar posts
 * text with an optional image or video, and each message has actions. Messages flow from
 * WallRepository.getWallMessages into wallMessages and then into WallAdapter. A swipe, a
 * "refresh-wall" local broadcast or view creation calls fetchWall, and an OK result from the
 * message screen calls loadData. The adapter listener, the picker callback and ButtonClickListener
 * all share the fragment's fields (wallMessages, attachment paths, sending, sortOrder,
 * searchQuery). The binding in content is null after onDestroyView, so UI work goes through
 * null-safe calls.
 */
package app.screens

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.WallAdapter
import app.base.BaseFragment
import app.base.HorizontalProgressDialog as ProgressDialogFragment
import app.conference.ApiClient.ApiResponse
import app.ui.decoration.SpaceItemDecoration as MarginItemDecoration
import app.dialogs.SendMessageDialog
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.store.tasks.WallRepository
import app.media.picker.ImagePicker
import app.model.ChatRoom
import app.model.GalleryItem as Photo
import app.model.User
import app.ui.binding.RichEditorBinding
import app.ui.binding.EmptyTextBinding
import app.utils.AppUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.GalleryDetailActivity
import pl.elnobex.mkonferencja.activities.ProfileActivity
import pl.elnobex.mkonferencja.activities.VideoActivity
import pl.elnobex.mkonferencja.activities.WallMessageActivity
import pl.elnobex.mkonferencja.fragments.NavigationDrawerFragment
import pl.elnobex.mkonferencja.manager.PushMessagingService
import pl.elnobex.mkonferencja.view.RichEditText

class WallFragment : BaseFragment<RichEditorBinding>() {

    companion object {
        /**
         * Shared by every instance in the process. It is true between onAttach or onResume and the
         * next onPause or onDetach, so other code can tell whether a wall screen is showing.
         */
        var active = false
    }

    private var notifyMenuItem: MenuItem? = null
    var wallAdapter: WallAdapter? = null
    var viewModel: WallRepository? = null
    /**
     * Index of the sort option chosen in the order dialog (0 to 3), passed unchanged to
     * getWallMessages. It is reset to 0 each time the view is created.
     */
    var sortOrder: Int = 0
    /**
     * Text from the toolbar search box. It is empty until the user types, and each change triggers
     * loadData.
     */
    private var searchQuery: String = ""
    var sending = false
    /**
     * One-shot request to jump to the top after the next database load. getDataFromDb clears it
     * whether or not a list was shown.
     */
    var scrollToTop = false
    private var currentUser: User? = null
    private var chatSession: UserApi? = null
    /**
     * Path of the picked image, or of a video's preview image. The send button accepts a message
     * with no text only when this is set.
     */
    var attachmentImagePath: String? = null
    /**
     * Set only together with attachmentImagePath, in onVideoReady, and cleared with it in onReset.
     */
    var attachmentVideoPath: String? = null
    private var mediaPicker: ImagePicker? = null
    private var selectedMessage: ChatRoom? = null
    private var intentLauncher: ActivityResultLauncher<Intent>? = null
    var progressDialog2: ProgressDialogFragment? = null

    /**
     * Messages currently shown. The adapter listener indexes this list by adapter position, so it
     * must stay in the same order as the adapter's items.
     */
    var wallMessages: ArrayList<ChatRoom> = arrayListOf()
    /**
     * Receives the "refresh-wall" local broadcast and starts a server fetch. It is registered in
     * onAttach and unregistered in onDetach, so it only fires while the fragment is attached.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            refreshWall()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            refreshReceiver,
            IntentFilter("refresh-wall")
        )
        active = true
    }

    /**
     * Runs the repository query on the IO dispatcher, then returns to the lifecycle scope to
     * update the UI. The activity check skips UI work when the fragment was detached while the
     * query ran. A missing repository yields an empty list, which shows the empty-view text.
     */
    override fun getDataFromDb(): Job {
        return lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // The query is wrapped in doubled percent signs and lowercased, so typing "Ab"
                // passes "%%ab%%".
                wallMessages = if (viewModel != null) viewModel!!.getWallMessages("%%$searchQuery%%".lowercase(), sortOrder) else arrayListOf()
            }

            if (activity != null) {
                val emptyViewText = content?.emptyView?.textView
                if (wallMessages.size == 0) {
                    emptyViewText?.visibility = View.VISIBLE
                } else {
                    emptyViewText?.visibility = View.GONE
                }
                wallAdapter?.update(wallMessages)
                if (scrollToTop) {
                    content?.recyclerView?.layoutManager?.scrollToPosition(0)
                }
                scrollToTop = false
            }
        }
    }

    /**
     * Hides every item already in the menu before inflating the wall menu, so only the wall's own
     * items remain visible.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        var i = 0
        val size = menu.size()
        while (i < size) {
            val item = menu.getItem(i)
            item.isVisible = false
            i++
        }
        inflater.inflate(R.menu.menu_wall, menu)
        notifyMenuItem = menu.findItem(R.id.nav_notifi)
        val sh = userSettings
        // The icon reflects the stored notification setting for the current conference. Missing
        // settings count as off.
        val drawable = if (sh != null && (sh.isWallEnabled(MKApp.instance!!.config.conferenceId))) R.drawable.ic_notifications_active else R.drawable.ic_notifications_off
        notifyMenuItem?.setIcon(drawable)
        val searchView = (menu.findItem(R.id.nav_search)?.actionView as? SearchView)
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                searchQuery = newText
                // Each keystroke reloads from the database with the new query. Submitting does
                // nothing extra.
                loadData()
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
    }

    /**
     * Builds the binding by hand from the inflated layout. A missing view fails fast with an
     * exception that names its resource, and the root must be a RelativeLayout or the cast throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_wall, container, false)
        val editor: RichEditText? = rootView.findViewById(R.id.editTextWallMessage)
        val emptyView: TextView? = rootView.findViewById(R.id.empty)
        val sendFrame: FrameLayout? = rootView.findViewById(R.id.frameSend)
        val sendButton: ImageButton? = rootView.findViewById(R.id.imageButtonWallSend)
        val attachButton: ImageButton? = rootView.findViewById(R.id.imageButtonWallSendAttachment)
        val attachmentImage: ImageView? = rootView.findViewById(R.id.imageViewWallAttachment)
        val sendLayout: LinearLayout? = rootView.findViewById(R.id.linearWallSend)
        val sendProgress: ProgressBar? = rootView.findViewById(R.id.progressBarSend)
        val recyclerView: RecyclerView? = rootView.findViewById(R.id.recyclerViewWall)
        val refreshLayout: SwipeRefreshLayout? = rootView.findViewById(R.id.swipeRefreshLayoutWall)

        if (editor == null || emptyView == null || sendFrame == null || sendButton == null || attachButton == null || attachmentImage == null || sendLayout == null || sendProgress == null || recyclerView == null || refreshLayout == null) {
            // report the first view that is missing
            val missingId = when {
                // The branches run in the same order as the null check above, so the first missing
                // view in that order is the one reported.
                editor == null -> R.id.editTextWallMessage
                emptyView == null -> R.id.empty
                sendFrame == null -> R.id.frameSend
                sendButton == null -> R.id.imageButtonWallSend
                attachButton == null -> R.id.imageButtonWallSendAttachment
                attachmentImage == null -> R.id.imageViewWallAttachment
                sendLayout == null -> R.id.linearWallSend
                sendProgress == null -> R.id.progressBarSend
                recyclerView == null -> R.id.recyclerViewWall
                else -> R.id.swipeRefreshLayoutWall
            }
            val name = rootView.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $name")
        }

        // The empty TextView is passed twice, once for each slot of EmptyTextBinding.
        content = RichEditorBinding(rootView as RelativeLayout, editor, EmptyTextBinding(emptyView, emptyView), sendFrame, sendButton, attachButton, attachmentImage, sendLayout, sendProgress, recyclerView, refreshLayout)
        setHasOptionsMenu(true)
        return content?.rootView
    }

    /**
     * Shows the refresh spinner, then starts a server fetch whose task is kept in pendingTask. A
     * session that exists but is not logged in gets a login message and the spinner is stopped at
     * once. Before onViewCreated sets chatSession, the login check is skipped.
     */
    private fun refreshWall() {
        content?.refreshLayout?.isRefreshing = true
        if (chatSession != null && !chatSession!!.isLoggedIn()) {
            val string = getString(R.string.alert_chat_must_be_login)
            AppUtils.showMessage(this, string, anchorView = content?.toolsLayout)
            content?.refreshLayout?.isRefreshing = false
            return
        }
        this.pendingTask = if (viewModel != null) viewModel!!.fetchWall(WallFragmentCallback(this)) else null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding makes callbacks that arrive later through content?. calls do
        // nothing instead of touching dead views.
        content = null
    }

    override fun onDetach() {
        super.onDetach()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(refreshReceiver)
        active = false
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId
        if (itemId != R.id.nav_notifi) {
            if (itemId == R.id.nav_order) {
                // The order of these four labels defines the index stored in sortOrder: 0 created,
                // 1 updated, 2 comment count, 3 likes count.
                val arrayOfNulls = arrayOfNulls<CharSequence>(4)
                arrayOfNulls[0] = getString(R.string.wall_order_created_at)
                arrayOfNulls[1] = getString(R.string.wall_order_updated_at)
                arrayOfNulls[2] = getString(R.string.sort_comment_count)
                arrayOfNulls[3] = getString(R.string.sort_likes_count)
                val builder = MaterialAlertDialogBuilder(requireActivity())
                builder.setTitle(getString(R.string.sort))
                builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                builder.setItems(arrayOfNulls) { _, which ->
                    sortOrder = which
                    loadData()
                }
                builder.show()
            }
        } else {
            val sh = userSettings
            // The new state is the opposite of the stored one. Without settings, enable is true
            // but nothing is saved, because sh2 is null too.
            val enable = !(sh != null && sh.isWallEnabled(MKApp.instance!!.config.conferenceId))
            val sh2 = userSettings
            sh2?.setWallEnabled(enable, MKApp.instance!!.config.conferenceId)

            if (enable) {
                notifyMenuItem?.setIcon(R.drawable.ic_notifications_active)
                // The topic name joins the conference id, "_wall_" and the language. For
                // conference "c1" in language "en" it is "c1_wall_en", and the unsubscribe call
                // below builds the same name.
                PushMessagingService.subscribeToTopic(MKApp.instance!!.config.conferenceId + "_wall_" + MKApp.instance!!.config.language)
                val msg = getString(R.string.notifications_on)
                AppUtils.showMessage(this, msg, anchorView = content?.toolsLayout)
            } else {
                notifyMenuItem?.setIcon(R.drawable.ic_notifications_off)
                PushMessagingService.unsubscribeFromTopic(MKApp.instance!!.config.conferenceId + "_wall_" + MKApp.instance!!.config.language)
                val msg2 = getString(R.string.notifications_off)
                AppUtils.showMessage(this, msg2, anchorView = content?.toolsLayout)
            }
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        active = false
    }

    override fun onResume() {
        super.onResume()
        active = true
        val sh = userSettings
        // The compose bar is hidden only when settings mark the wall as blocked and the user is
        // not an admin. Every other case shows it again, which undoes an earlier hide.
        if (sh != null && sh.wallBlocked && !UserApi.isAdmin()) {
            content?.toolsLayout?.visibility = View.GONE
        } else {
            content?.toolsLayout?.visibility = View.VISIBLE
        }

        // chatSession is created in onViewCreated, so on the first resume it is already set and a
        // logged-out user sees the login message.
        if (chatSession != null && !chatSession!!.isLoggedIn()) {
            val string = getString(R.string.alert_chat_must_be_login)
            AppUtils.showMessage(this, string, anchorView = content?.toolsLayout)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A message opened from the list can change it, so an OK result from that screen reloads
        // from the database.
        intentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                loadData()
            }
        }

        // The picker writes to the fixed names "wall_temp.jpeg" and "wall_temp.mp4", so each new
        // pick replaces the previous attachment.
        mediaPicker = ImagePicker.ofFragment(
            this,
            "wall_temp.jpeg", "wall_temp.mp4",
            callback = object : ImagePicker.Callback {

                override fun onImageReady(bitmap: Bitmap?, filePath: String) {
                    attachmentImagePath = filePath
                    // A scaled copy, made with 1280 as the size argument, overwrites the picked
                    // file, so the upload sends the smaller image. If decoding fails, the file is
                    // kept as picked and the preview is cleared to a null bitmap.
                    val scaled = AppUtils.decodeScaledBitmap(filePath, 1280)
                    if (scaled != null) {
                        AppUtils.saveBitmap(scaled, filePath)
                    }
                    content?.imageView?.setImageBitmap(scaled)
                }

                override fun onVideoReady(bitmap: Bitmap?, filePathImage: String, filePathVideo: String) {
                    // videos above 50 MB are rejected
                    if (File(filePathVideo).length() > 52428800L) {
                        AppUtils.showMessage(
                            this@WallFragment,
                            getString(R.string.file_is_too_big),
                            anchorView = content?.toolsLayout
                        )
                    } else {
                        attachmentImagePath = filePathImage
                        attachmentVideoPath = filePathVideo
                        // The preview frame gets the same scaling and overwrite as a picked image,
                        // while the video file is left unchanged.
                        val scaled = AppUtils.decodeScaledBitmap(filePathImage, 1280)
                        if (scaled != null) {
                            AppUtils.saveBitmap(scaled, attachmentImagePath)
                        }
                        content?.imageView?.setImageBitmap(scaled)
                    }
                }

                override fun onProgress(progress: Double) {
                    // The picker's progress is multiplied by 100 and truncated, so 0.427 shows as
                    // 42. Nothing happens if no dialog was created.
                    progressDialog2?.progressBar?.progress = (progress * 100).toInt()
                }

                override fun onReset() {
                    attachmentImagePath = null
                    attachmentVideoPath = null
                    content?.imageView?.setImageDrawable(null)
                }

                override fun onStart() {
                    // The dialog cannot be cancelled by the user, so it stays until onComplete
                    // dismisses it.
                    progressDialog2 = ProgressDialogFragment.newInstance(getString(R.string.in_progress), null) {
                    }
                    progressDialog2!!.isCancelable = false
                    try {
                        // Any exception from showing the dialog is dropped, so picking continues
                        // without a visible dialog.
                        progressDialog2?.show(parentFragmentManager, "ProgressDialog")
                    } catch (e: Exception) {
                        // ignored
                    }
                }

                override fun onComplete() {
                    try {
                        // Dismiss failures are dropped for the same reason as in onStart. The
                        // field keeps its old dialog until the next onStart replaces it.
                        progressDialog2?.dismiss()
                    } catch (e: Exception) {
                        // ignored
                    }

                }

                override fun onDismiss() {

                }
            }
        )

        content?.emptyView?.textView?.setText(R.string.empty_wall)
        sortOrder = 0
        // The session and current user are read once per view creation. The owner checks in the
        // menu and like handlers use this cached user.
        chatSession = UserApi(activity)
        currentUser = chatSession!!.getUser()
        content?.recyclerView?.setHasFixedSize(false)
        val layoutManager = LinearLayoutManager(context)
        content?.recyclerView?.layoutManager = layoutManager
        val fromDpToPx = resources.getDimension(R.dimen.margin_standard).toInt()
        // The vertical spacing comes from margin_standard: half of it is passed as the second
        // argument and all of it as the fourth, so 16 px gives 8 and 16.
        content?.recyclerView?.addItemDecoration(MarginItemDecoration(0, (fromDpToPx / 2), 0, fromDpToPx))
        viewModel = MKApp.instance!!.wallRepository

        // create and set our adapter
        val adapter =
            WallAdapter(object : WallAdapter.Listener {
                override fun onItemClick(view: View?, position: Int) {
                    // Both this handler and onCommentClick log the same event with the message id
                    // and open the message screen through the result launcher, so a change there
                    // triggers a reload.
                    val chatRoomItem = wallMessages[position]
                    MKApp.instance!!.logManager.addEvent(19, 3, 2, chatRoomItem.id)
                    val intent2 = Intent(activity, WallMessageActivity::class.java)
                    intent2.putExtra("wallMessage", chatRoomItem)
                    intentLauncher?.launch(intent2)
                    activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                }

                override fun onShareClick(view: View?, position: Int) {
                    selectedMessage = wallMessages[position]
                    // The selected message is kept in a field before its photo is shared.
                    shareImage(context, selectedMessage!!.photo, true)
                }

                override fun onMenuClick(view: View?, position: Int) {
                    val chatRoomItem = wallMessages[position]
                    // This reads as (owner and logged in) or admin. Owners and admins are offered
                    // deletion, and everyone else gets the report dialog.
                    if (currentUser != null && chatRoomItem.createdBy == currentUser!!.id || UserApi.isAdmin()) {
                        AppUtils.showAlert(
                            this@WallFragment,
                            message = getString(R.string.alert_remove_wall_entry),
                            negativeText = getString(R.string.no),
                            positiveText = getString(R.string.yes),
                            onPositive = DeleteWallMessageAction(this@WallFragment, position)
                        )
                    } else {
                        SendMessageDialog.create(
                            getString(R.string.alert_report_wall),
                            getString(R.string.cancel), getString(R.string.report),
                            onConfirm = SendMessageAction(this@WallFragment, chatRoomItem)).show(parentFragmentManager, "Dialog")
                    }
                }

                override fun onAvatarClick(view: View?, position: Int) {
                    val chatRoomItem = wallMessages[position]
                    // A transition is started only when the clicked view is an ImageView, which
                    // becomes the shared "gallery" element for the profile screen. Clicks on any
                    // other view are ignored.
                    val imageView = view as? ImageView
                    if (imageView != null) {
                        val user = chatRoomItem.participant
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), imageView, "gallery")
                            .toBundle()
                        if (activity != null) {
                            val intent = Intent(activity!!, ProfileActivity::class.java)
                            intent.putExtra("object", user)
                            startActivity(intent, options)
                            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                        }
                    }
                }

                override fun onLikeClick(view: View?, position: Int) {
                    if (view != null) {
                        // The like view is disabled before any check so repeated taps are ignored.
                        // Each early exit below enables it again, but the send path hands it,
                        // still disabled, to PhotoActionCallback.
                        view.isEnabled = false
                    }
                    if (view != null) {
                        // A non-empty message from getCurfewMessage blocks liking and is shown
                        // instead. Missing settings give null, which counts as empty and allows
                        // the like.
                        var s: String? = userSettings?.getCurfewMessage(activity, 1)
                        if (!TextUtils.isEmpty(s)) {
                            view.isEnabled = true
                            if (s == null) {
                                s = ""
                            }
                            AppUtils.showMessage(this@WallFragment, s, anchorView = content?.toolsLayout)
                        } else {
                            val chatRoomItem = wallMessages[position]
                            if (currentUser != null && chatRoomItem.createdBy == currentUser!!.id) {
                                view.isEnabled = true
                                AppUtils.showMessage(
                                    this@WallFragment,
                                    getString(R.string.wall_cant_like_yourself),
                                    anchorView = content?.toolsLayout
                                )
                            } else {
                                AppUtils.animateScale(view, 1.2f, 1.2f, 200)
                                // The request toggles the like: an already liked message is sent
                                // with false.
                                viewModel?.sendLike(chatRoomItem, !chatRoomItem.liked, PhotoActionCallback(this@WallFragment, view, chatRoomItem))
                            }
                        }
                    }
                }

                override fun onItemShown(position: Int) {

                }

                override fun onCommentClick(position: Int) {
                    val chatRoomItem = wallMessages[position]
                    MKApp.instance!!.logManager.addEvent(19, 3, 2, chatRoomItem.id)
                    val intent2 = Intent(activity, WallMessageActivity::class.java)
                    intent2.putExtra("wallMessage", chatRoomItem)
                    intentLauncher?.launch(intent2)
                    activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                }

                override fun onPhotoClick(view: View?, position: Int) {
                    val chatRoomItem = wallMessages[position]
                    val intent = Intent(context, GalleryDetailActivity::class.java)
                    // Only the photo is copied into a new gallery item for the detail screen.
                    // activity!! and view!! throw if either is null.
                    val photoItem = Photo()
                    photoItem.photo = chatRoomItem.photo
                    intent.putExtra("photo", photoItem)
                    val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, view!!, "gallery")
                    startActivity(intent, compat.toBundle())
                }

                override fun onVideoClick(view: View?, position: Int) {
                    val chatRoomItem = wallMessages[position]
                    if (activity != null) {
                        val intent2 = Intent(activity!!, VideoActivity::class.java)
                        intent2.putExtra("url", chatRoomItem.video)
                        startActivity(intent2, null)
                        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                    }
                }
            })
        wallAdapter = adapter
        content?.recyclerView?.adapter = adapter
        wallAdapter?.update(wallMessages)
        // The editor background, refresh spinner, send progress bar and both buttons are tinted
        // with the user's main color, with black as the fallback.
        content?.editor?.background?.colorFilter =
            PorterDuffColorFilter(userSettings?.mainColor ?: Color.BLACK, PorterDuff.Mode.SRC_ATOP)
        val menuColor = userSettings?.mainColor ?: Color.BLACK
        content?.refreshLayout?.setColorSchemeColors(menuColor)
        content?.refreshLayout?.setOnRefreshListener {
            refreshWall()
        }
        content?.progressBar?.indeterminateDrawable?.colorFilter =
            PorterDuffColorFilter(userSettings?.mainColor ?: Color.BLACK, PorterDuff.Mode.MULTIPLY)
        // The progress bar stays hidden until a send starts in ButtonClickListener.
        content?.progressBar?.visibility = View.INVISIBLE
        content?.boldButton?.setColorFilter(userSettings?.mainColor ?: Color.BLACK)
        content?.boldButton?.setOnClickListener(ButtonClickListener(0, this))
        content?.italicButton?.setColorFilter(userSettings?.mainColor ?: Color.BLACK)
        content?.italicButton?.setOnClickListener(ButtonClickListener(1, this))
        if (chatSession != null && chatSession!!.isLoggedIn()) {
            // Posted so the spinner is turned on after the layout has been laid out, not while the
            // view is still being attached.
            content?.refreshLayout?.post {
                content?.refreshLayout?.isRefreshing = true
            }
        }
        // Content such as an image inserted from the keyboard is handed to WallImageLoader in a
        // coroutine tied to this fragment's lifecycle.
        content?.editor?.setKeyBoardInputCallbackListener(RichEditText.KeyBoardInputCallbackListener { inputContentInfo, _, _ ->
            lifecycleScope.launch {
                WallImageLoader(this@WallFragment, inputContentInfo).loadImage()
            }
        })
        // Local data is shown first, then a server fetch is started.
        loadData()
        refreshWall()
    }

    /**
     * Handles the result of removing a message. On success it resets the drawer's lastUpdateTime
     * to 0 and removes the message with the returned id from wallMessages and from the adapter's
     * items. The adapter list is searched separately, and only a found position is removed and
     * animated, so a null result or an unknown id changes nothing.
     */
    val sessionListener: ResultCallback<ChatRoom> = object : ResultCallback<ChatRoom> {
        override fun onSuccess(responseData: ChatRoom?) {
            NavigationDrawerFragment.lastUpdateTime = 0L
            dismissProgress()
            val itemWithId = wallMessages.find { responseData != null && it.id == responseData.id }
            if (itemWithId != null) {
                wallMessages.remove(itemWithId)
            }
            if (responseData != null && wallAdapter != null) {
                val position = wallAdapter!!.items.indexOfFirst { it.id == responseData.id }
                if (position >= 0) {
                    wallAdapter!!.items.removeAt(position)
                    wallAdapter!!.notifyItemRemoved(position)
                }
            }
        }

        override fun onError(apiResponse: ApiResponse) {
            // The progress is dismissed before the message is chosen. A response with a null body
            // is reported as a connection error, and any other failure as a generic error.
            dismissProgress()

            val string: String
            if (apiResponse.body == null) {
                string = getString(R.string.error_connection)
            } else {
                string = getString(R.string.error)
            }
            AppUtils.showMessage(this@WallFragment, string, anchorView = content?.toolsLayout)
        }
    }


    /**
     * One click listener type serves two buttons: index 0 is set on boldButton and posts a
     * message, and index 1 is set on italicButton and opens the media picker. Any other index does
     * nothing.
     */
    private class ButtonClickListener(private val index: Int, private val fragment: WallFragment) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            when (this.index) {

                0 -> {
                    // Posting needs a logged-in user and no curfew message. Either failure shows a
                    // message and returns before the sending flag is touched.
                    val user = fragment.chatSession?.getUser()
                    if (user == null) {
                        val html = fragment.getString(R.string.alert_chat_must_be_login)
                        AppUtils.showMessage(fragment, html, anchorView = fragment.content?.toolsLayout)
                        return
                    }
                    val settings = fragment.userSettings
                    var message = settings?.getCurfewMessage(fragment.activity, 1)
                    if (!TextUtils.isEmpty(message)) {
                        if (message == null) {
                            message = ""
                        }
                        AppUtils.showMessage(fragment, message, anchorView = fragment.content?.toolsLayout)
                        return
                    }
                    // Only one send runs at a time. The flag is set before postEntry is called,
                    // so a second tap while a send is in flight is ignored.
                    if (!fragment.sending) {
                        // trim with it <= ' ' removes spaces and control characters from both
                        // ends. Text that is only whitespace, with no image, posts nothing.
                        val subSequence = AppUtils.getText(fragment.content?.editor).trim { it <= ' ' }
                        if (TextUtils.isEmpty(subSequence) && fragment.attachmentImagePath == null) {
                            return
                        }
                        // The limit applies to the trimmed text, so 1024 characters are accepted
                        // and 1025 are rejected.
                        if (subSequence.length > 1024) {
                            AppUtils.showMessage(fragment, fragment.getString(R.string.error_message_to_long), anchorView = fragment.content?.toolsLayout)
                            return
                        }
                        AppUtils.hideKeyboard(fragment)
                        fragment.sending = true
                        // While a post is in flight, the post button is hidden, the picker button
                        // and editor are disabled, and the progress bar is shown.
                        fragment.content?.boldButton?.visibility = View.INVISIBLE
                        fragment.content?.italicButton?.isEnabled = false
                        fragment.content?.editor?.isEnabled = false
                        fragment.content?.progressBar?.visibility = View.VISIBLE
                        if (fragment.viewModel != null) {
                            // A video is never sent without an image, because onVideoReady always
                            // sets both paths.
                            val savePath = if (fragment.attachmentImagePath != null) File(fragment.attachmentImagePath!!) else null
                            val saveVideoPath = if (fragment.attachmentVideoPath != null) File(fragment.attachmentVideoPath!!) else null
                            // The editor text is read again and trimmed the same way, so the
                            // posted text matches the text that passed the checks.
                            val html3 = AppUtils.getText(fragment.content?.editor)
                            fragment.viewModel!!.postEntry(savePath, saveVideoPath, html3.trim { it <= ' ' }, PageLoadCallback(fragment))
                        }
                    }
                }

                1 -> {
                    // The picker dialog's results arrive in the callback set up in onViewCreated.
                    fragment.mediaPicker?.showPickerDialog()
                }
            }
        }
    }
}
