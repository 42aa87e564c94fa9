/*
 * Adds a slide-over chat panel and a new-messages badge on a floating chat button. onCreate reads
 * roomId from the intent. With a room and a logged-in user, it adds ChatFragment into the
 * container, hidden at alpha 0. The button fades the panel in, or asks for login first. A local
 * "refresh-messages" broadcast carrying a newer lastMessage timestamp marks new messages and shows
 * the badge. Back, while the panel is fully visible, hides the panel and clears the badge instead
 * of leaving. The receiver is registered at the end of onCreate and unregistered in onDestroy.
 */
package app.ui.callbacks

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.base.BaseActivity
import app.dialogs.LoginRequiredDialog
import app.network.auth.UserApi
import app.screens.ChatFragment
import app.utils.AppUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.launch
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

open class ChatActivity2 : BaseActivity() {

    /**
     * -1 means no room, in which case onCreate hides the whole chat view.
     */
    private var roomId: Int = -1
    /**
     * Only a strictly larger broadcast timestamp counts as new. For example, at 500, a broadcast
     * with 500 is ignored, while 600 stores 600 and lights the badge.
     */
    private var lastMessageTime: Long = 0
    /**
     * Cleared only when Back closes the panel.
     */
    private var hasNewMessages: Boolean = false
    private var chatFragment: ChatFragment? = null

    /**
     * The lazy views use safe casts, so a missing or differently typed view yields null and every
     * call through ?. is skipped.
     */
    private val containerView: FragmentContainerView? by lazy { findViewById<View>(R.id.container) as? FragmentContainerView }
    private val chatButton: FloatingActionButton? by lazy { findViewById<View>(R.id.buttonChat) as? FloatingActionButton }
    private val chatCountView: TextView? by lazy { findViewById<View>(R.id.textViewChatCount) as? TextView }
    private val chatView: View? by lazy { findViewById<View>(R.id.viewChat) }

    /** The new-messages badge on the chat button. */
    @JvmName("chatCountBadge")
    fun getChatCountView(): TextView? = chatCountView

    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The default of 0 means a broadcast without the extra is never newer than the initial
            // time.
            val lastMessage = intent.getLongExtra("lastMessage", 0)
            if (lastMessage > lastMessageTime) {
                lastMessageTime = lastMessage
                hasNewMessages = true
                refreshChatCount()
            }
        }
    }

    private fun refreshChatCount() {
        // The badge never shows a number; only its visibility changes.
        chatCountView?.text = ""
        if (!hasNewMessages) {
            chatCountView?.visibility = View.GONE
        } else {
            chatCountView?.visibility = View.VISIBLE
            // Briefly enlarge the badge, then bring it back to its normal size
            AppUtils.animateScale(chatCountView, 1.1f, 1.1f, 200, null, object : () -> Unit {
                override fun invoke() {
                    AppUtils.animateScale(chatCountView, 1.0f, 1.0f, 200, null, ScaleUpAnimationAction(this@ChatActivity2))
                }
            })
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }

    override fun onBackPressed() {
        // A fully visible chat panel is closed first instead of leaving the screen
        val containerView = this.containerView
        // Exactly 1.0 counts as open; any lower alpha, including the 0 set in onCreate, falls
        // through to finish.
        if (containerView != null && containerView.alpha == 1.0f) {
            hasNewMessages = false
            refreshChatCount()
            // The panel is disabled before the fade starts, and its elevation drops back to 0 only
            // when the fade ends, restoring the state set in onCreate.
            this.containerView?.isEnabled = false
            AppUtils.fadeOut(this.containerView) {
                this.containerView?.elevation = 0.0f
            }
        } else {
            finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userApi = UserApi(this)
        roomId = intent.getIntExtra("roomId", -1)
        if (roomId >= 0) {
            chatButton?.let {
                // The accent colour comes from the app config, falling back to the accent2
                // resource; both `!!` uses throw if MKApp.instance is null.
                AppUtils.tintButton(it, MKApp.instance!!.appConfig?.accentColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2))
            }
            // The fragment is added only if the user is logged in when the activity is created.
            if (userApi.isLoggedIn) {
                chatFragment = ChatFragment.newInstance(roomId)
                supportFragmentManager.beginTransaction().apply {
                    setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left)
                    add(R.id.container, chatFragment!!, "ChatFragment")
                    commit()
                }
                // The panel starts transparent and flat, and onBackPressed reads this alpha to
                // tell open from closed.
                containerView?.alpha = 0.0f
                containerView?.elevation = 0.0f
            }
            chatButton?.setOnClickListener(View.OnClickListener {
                // Login state is checked again on every click.
                if (!userApi.isLoggedIn) {
                    LoginRequiredDialog.newInstance(object : LoginRequiredDialog.LoginListener {
                        override fun onLogin() {
                            lifecycleScope.launch {
                                OpenLoginCoroutine2(this@ChatActivity2)
                            }
                        }
                    }).show(supportFragmentManager, "DialogLoginRequired")
                } else {
                    AppUtils.fadeIn(containerView) {
                        containerView?.isEnabled = true
                    }
                    // Converts 12 dp to pixels with the system density; for example, a density of
                    // 2.0 gives 24 px.
                    containerView?.elevation = 12.0f * Resources.getSystem().displayMetrics.density
                }
            })
        } else {
            chatView?.visibility = View.GONE
        }
        // Runs once at start, so the badge begins hidden while hasNewMessages is false.
        refreshChatCount()
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, IntentFilter("refresh-messages"))
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
    }

    companion object {
        const val DEFAULT_FLAG: Int = 0
    }
}
