/*
 * Lists push notifications whose publish time has passed and keeps the list current. onViewCreated
 * attaches the adapter, wires the buttons and registers a broadcast receiver. reloadPushes runs on
 * start, on swipe, on a broadcast and on return from the admin screen; it syncs from the server
 * and calls loadData on success. loadDataFromDb queries the local Notification table on a
 * background dispatcher, then updates the adapter on the main thread.
 */
package app.screens

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Date
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.PushConfigActivity
import pl.elnobex.mkonferencja.admin.AdminPushActivity
import app.adapters.PushAdapter
import app.base.BaseFragment
import app.model.Notification2
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.conference.ApiClient.ApiResponse
import app.ui.binding.ListScreenBinding
import app.utils.AppUtils

/**
 * The binding in content is set by onCreateView and read through safe calls elsewhere, so steps
 * that run without a view skip their UI work instead of throwing.
 */
class PushFragment : BaseFragment<ListScreenBinding>() {
    var adapter: PushAdapter? = null
    var adminLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Each database load replaces this list, and the adapter is given the same reference, so both
     * see one list until the next load swaps it.
     */
    private var notifications: MutableList<Notification2?>? = null
    /**
     * Any local broadcast with the notification.VIEW action starts a new server sync. The receiver
     * is registered in onViewCreated and removed in onDetach.
     */
    private val refreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            reloadPushes()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun loadDataFromDb(): Job = lifecycleScope.launch {
        withContext(Dispatchers.Default) {
            // The cutoff is the current time in whole seconds, passed as text, so only
            // notifications already due are listed, newest first. For example, a clock of 5000 ms
            // gives the argument "5".
            val c = MKApp.instance!!.database.readableDatabase.rawQuery(
                "SELECT id, title, message, publishAt, groupIds FROM Notification WHERE publishAt <= ? ORDER BY publishAt DESC",
                arrayOf<String?>((Date().time / 1000).toInt().toString())
            )

            val data: MutableList<Notification2?> = AppUtils.cursorToList(c)
            // Reads each remaining row by column position, which must match the SELECT order: id,
            // title, message, publishAt, groupIds.
            while (!c.isAfterLast()) {
                val noti: Notification2 = Notification2()
                noti.id = c.getInt(0)
                noti.title = c.getString(1)
                noti.message = c.getString(2)
                noti.publishAt = c.getInt(3)
                noti.groupIds = c.getString(4)
                data.add(noti)
                c.moveToNext()
            }
            c.close()

            // This is assigned inside withContext, so the main-thread code below runs only after
            // the query finishes and sees the new list.
            notifications = data
        }

        // The fragment may have been detached while the query ran; in that case no view work is
        // done.
        if (activity == null) {
            return@launch
        }

        // INVISIBLE, not GONE, hides the empty-state text while keeping its space in the layout.
        if (notifications.isNullOrEmpty()) content?.text?.setVisibility(View.VISIBLE)
        else content?.text?.setVisibility(View.INVISIBLE)

        if (adapter != null) {
            // Push permission is read again on every load, so the adapter follows the current
            // user's rights.
            adapter?.canPush = UserApi.canPush()
            adapter?.items = notifications
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_push, container, false)

        // missingId always holds the ID being checked, so the exception names the first required
        // view the layout lacks. For example, if the button exists but the fab does not, the
        // message names fabNewPush.
        var missingId = R.id.buttonConfigPush
        val button = view.findViewById<MaterialButton>(R.id.buttonConfigPush)
        if (button != null) {
            missingId = R.id.fabNewPush
            val fab = view.findViewById<FloatingActionButton>(R.id.fabNewPush)
            if (fab != null) {
                missingId = R.id.listViewPushes
                val list = view.findViewById<ListView>(R.id.listViewPushes)
                if (list != null) {
                    missingId = R.id.swipeRefreshLayoutPush
                    val swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPush)
                    if (swipeRefresh != null) {
                        missingId = R.id.textViewEmptyPush
                        val text = view.findViewById<TextView>(R.id.textViewEmptyPush)
                        if (text != null) {
                            // The root view must be a ConstraintLayout, or the cast throws.
                            val content = ListScreenBinding(
                                view as ConstraintLayout,
                                button,
                                fab,
                                list,
                                swipeRefresh,
                                text
                            )
                            this.content = content

                            return content.root
                        }
                    }
                }
            }
        }

        // a required view is missing from the layout
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDetach() {
        super.onDetach()

        // Pairs with the registration in onViewCreated, so broadcasts stop reaching a detached
        // fragment.
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(refreshReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The result code is ignored, so returning from the admin screen always triggers a sync.
        adminLauncher = registerForActivityResult<Intent, ActivityResult?>(
            ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback {
                this.reloadPushes()
            })

        content?.text?.setText(R.string.empty_push)

        notifications = ArrayList<Notification2?>()
        adapter = PushAdapter(notifications)
        content?.list?.adapter = adapter

        content?.fab?.apply {
            // Falls back to the accent2 colour resource when the app config has no accent colour;
            // the swipe spinner below uses the same rule.
            val color = MKApp.instance!!.appConfig?.accentColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2)
            AppUtils.tintButton(this, color)
        }

        content?.swipeRefresh?.apply {
            val color = MKApp.instance!!.appConfig?.accentColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2)
            setColorSchemeColors(color)

            setOnRefreshListener { this@PushFragment.reloadPushes() }
        }

        // Only admins, or users whose role field is ROLE_PUSHER, get the new-push button shown and
        // wired; for everyone else its click listener is never set.
        if (UserApi.isAdmin() || TextUtils.equals(
                UserApi.getUserField("role"),
                "ROLE_PUSHER"
            )
        ) {
            val fabNewPush = view.findViewById<FloatingActionButton>(R.id.fabNewPush)
            fabNewPush.show()

            fabNewPush.setOnClickListener { view1: View? ->
                val intent = Intent(this@PushFragment.getActivity(), AdminPushActivity::class.java)
                adminLauncher?.launch(intent, null)
                activity?.overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_from_center_to_left
                )
            }
        }

        // loadData runs before the sync starts, and reloadPushes calls it again once the sync
        // succeeds.
        loadData()
        reloadPushes()

        // register receiver
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver)
        // Unregistering just before registering keeps a view that is created again from leaving
        // the same receiver registered twice.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            refreshReceiver,
            IntentFilter("notification.VIEW")
        )

        val config = this.userSettings
        // The config button is shown only when user settings exist and module 113 is enabled;
        // otherwise GONE removes it from the layout.
        if ((config != null) && config.isModuleEnabled(113)) {
            content?.button?.visibility = View.VISIBLE
            content?.button?.setOnClickListener { v: View? ->
                getActivity()?.let{ activity ->
                    val intent2: Intent = Intent(activity, PushConfigActivity::class.java)
                    this@PushFragment.startActivity(intent2, null)
                    getActivity()?.overridePendingTransition(
                        R.anim.slide_in_right,
                        R.anim.slide_from_center_to_left
                    )
                }
            }
        } else {
            content?.button?.visibility = View.GONE
        }
    }

    fun reloadPushes() {
        // The spinner stays on for the whole sync; both callbacks below turn it off and clear
        // pendingTask.
        content?.swipeRefresh?.setRefreshing(true)
        pendingTask = MKApp.instance!!.conferenceSync.syncNotifications(
            UserApi.getGroupsArray(),
            object : ResultCallback<JSONObject?> {
                override fun onSuccess(result: JSONObject?) {
                    pendingTask = null
                    content?.swipeRefresh?.setRefreshing(false)

                    loadData()
                }

                // On error the list keeps what it showed before, because loadData is not called.
                override fun onError(error: ApiResponse) {
                    pendingTask = null
                    content?.swipeRefresh?.setRefreshing(false)
                }
            }
        )
    }

    companion object {
    }
}
