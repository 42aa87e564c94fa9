/*
 * Runs a navigation drawer that shows a menu list built from userSettings, a user panel with
 * avatar and name, a points panel, and a header or footer holding a conference-switch button. Four
 * local broadcast receivers, registered in onAttach and removed in onDetach, redraw these parts
 * when user data, the menu, groups or points change. Item visibility flags on
 * userSettings.menuItems are set by updateBadges and the user-panel code, but they only reach the
 * screen once refreshMenuItems rebuilds the adapter list. A menu click closes the drawer and posts
 * a ConferenceClickRunnable on the main handler. Pending runnables are dropped in onDestroyView.
 */
package pl.elnobex.mkonferencja.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.adapters.MenuAdapter
import app.ui.binding.GalleryBinding
import app.conference.ConferenceDatabase
import app.conference.ImageLoader
import app.network.auth.UserApi
import app.model.MenuItem2
import app.model.User as UserRecord
import app.screens.CheckSwitchConferences
import app.screens.ConferenceClickRunnable
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.elnobex.mkonferencja.activities.UserActivity

/**
 * Menu clicks are forwarded only when the hosting context implements MenuListener; otherwise
 * listener stays null and a click only closes the drawer.
 */
class NavigationDrawerFragment : BaseFragment<GalleryBinding>() {

	/**
	 * The item click handler uses drawerLayout and drawerView, and drawerView must be non-null by
	 * the time an item is tapped because it is force-unwrapped there.
	 */
	var drawerLayout: DrawerLayout? = null
	var drawerToggle: androidx.appcompat.app.ActionBarDrawerToggle? = null
	var drawerView: View? = null
	var listener: MenuListener? = null
	var adapter: MenuAdapter? = null
	/**
	 * True while the last adapter position is not yet visible, e.g. with 10 items and position 6
	 * last visible, 6 < 9 gives true; it is recomputed after each refreshMenuItems and each
	 * scroll.
	 */
	var hasMoreItems = false
	/**
	 * Main-looper handler for the delayed click runnables; onDestroyView clears all its callbacks
	 * so none run against a destroyed view.
	 */
	val handler = Handler(Looper.getMainLooper())

	/**
	 * Handles "event-user-new-data". It shows or collapses the user panel like refreshUserPanel,
	 * but reads userApi.user without a null check and does not touch the points panel.
	 */
	private val userDataReceiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			val userApi = UserApi(activity)
			if (userSettings?.findMenuItem(11) == null) {
				// The panel is collapsed with alpha 0 and a 1-pixel height instead of GONE, and
				// restored with alpha 1 and WRAP_CONTENT.
				binding?.relativeLayout?.alpha = 0f
				binding?.relativeLayout?.let {
					val relLp = it.layoutParams
					relLp.height = 1
					it.layoutParams = relLp
				}
			} else {
				if (userApi.isLoggedIn()) {
					binding?.relativeLayout?.alpha = 1f
					binding?.relativeLayout?.let {
						val relLp = it.layoutParams
						relLp.height = LinearLayout.LayoutParams.WRAP_CONTENT
						it.layoutParams = relLp
					}
					// The type-11 item is hidden while logged in and shown when logged out;
					// refreshMenuItems applies the same rule again from the adapter's prefs.
					userSettings?.findMenuItem(11)?.visible = false

					val user: UserRecord = userApi.user
					if (AppUtils.isEmpty(user.photo)) {
						binding?.imageViewUserAvatar?.setColorFilter(userSettings?.avatarBgColor ?: Color.BLACK)
					} else {
						binding?.imageViewUserAvatar?.clearColorFilter()
					}
					ImageLoader.loadImageNoFade(
						binding?.imageViewUserAvatar,
						user.photo,
						R.drawable.ic_no_avatar
					)
					// Shows "firstName lastName" when firstName is non-empty, e.g. "Ann" and "Lee"
					// give "Ann Lee"; otherwise shows the nick.
					binding?.textViewNick?.text = if (!AppUtils.isEmpty(user.firstName)) (user.firstName + " " + user.lastName) else user.nick
					binding?.textViewTitle?.text = user.title
					binding?.textViewTitle?.visibility = if (AppUtils.isEmpty(user.title)) View.GONE else View.VISIBLE
				} else {
					binding?.relativeLayout?.alpha = 0f
					binding?.relativeLayout?.let {
						val relLp = it.layoutParams
						relLp.height = 1
						it.layoutParams = relLp
					}
					userSettings?.findMenuItem(11)?.visible = true
				}
			}

			// updateBadges runs before refreshMenuItems so the chat and meeting visibility it sets
			// is included in the rebuilt list.
			updateBadges()
			refreshMenuItems()
		}
	}

	/**
	 * Receives the ACTION_REFRESH_POINTS broadcast and reloads the points.
	 */
	private val pointsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			try {
				loadPoints()
			} catch (e: Exception) {}
		}
	}

	/**
	 * Handles "ACTION_REFRESH_MENU" by redrawing the user panel, badges, the conference section
	 * and the list, in that order.
	 */
	private val menuReceiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			refreshUserPanel()
			updateBadges()
			updateConferenceSection()
			refreshMenuItems()
		}
	}

	private val groupsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			updateConferenceSection()
		}
	}

	private var userActivityLauncher: ActivityResultLauncher<Intent>? = null

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Each receiver is tied to one action string, and all four are unregistered in onDetach so
		// they stop firing once the fragment leaves its host.
		LocalBroadcastManager.getInstance(context).registerReceiver(userDataReceiver, IntentFilter("event-user-new-data"))
		LocalBroadcastManager.getInstance(context).registerReceiver(menuReceiver, IntentFilter("ACTION_REFRESH_MENU"))
		LocalBroadcastManager.getInstance(context).registerReceiver(groupsReceiver, IntentFilter("ACTION_REFRESH_GROUPS"))
		LocalBroadcastManager.getInstance(context).registerReceiver(pointsReceiver, IntentFilter("ACTION_REFRESH_POINTS"))

		// The safe cast leaves listener null for a host that does not implement MenuListener.
		listener = context as? MenuListener
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		binding = GalleryBinding.inflate(inflater, container, false)
		return binding?.root
	}

	override fun onDetach() {
		super.onDetach()
		LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(userDataReceiver)
		LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(menuReceiver)
		LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(groupsReceiver)
		LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(pointsReceiver)
		listener = null
	}

	interface MenuListener {
		fun onModuleSelected(module: MenuItem2)
	}

	/**
	 * Does the same work as userDataReceiver, guards against a null user, and refreshes the points
	 * panel whenever a type-11 item exists. Without that item the panel stays collapsed.
	 */
	private fun refreshUserPanel() {
		val userApi = UserApi(activity)
		if (userSettings?.findMenuItem(11) != null) {
			if (userApi.isLoggedIn()) {
				binding?.relativeLayout?.alpha = 1f
				binding?.relativeLayout?.let {
					val relLp = it.layoutParams
					relLp.height = RelativeLayout.LayoutParams.WRAP_CONTENT
					it.layoutParams = relLp
				}
				userSettings?.findMenuItem(11)?.visible = false

				refreshMenuItems()

				val user: UserRecord? = userApi.user
				if (user != null) {
					if (AppUtils.isEmpty(user.photo)) {
						binding?.imageViewUserAvatar?.setColorFilter(userSettings?.avatarBgColor ?: Color.RED)
					} else {
						binding?.imageViewUserAvatar?.clearColorFilter()
					}
					ImageLoader.loadImageNoFade(
						binding?.imageViewUserAvatar,
						user.photo,
						R.drawable.ic_no_avatar
					)
					binding?.textViewNick?.text = if (!AppUtils.isEmpty(user.firstName)) (user.firstName + " " + user.lastName) else user.nick
					binding?.textViewTitle?.text = user.title
					binding?.textViewTitle?.visibility = if (AppUtils.isEmpty(user.title)) View.GONE else View.VISIBLE
				}
			} else {
				binding?.relativeLayout?.alpha = 0f
				binding?.relativeLayout?.let {
					val relLp = it.layoutParams
					relLp.height = 1
					it.layoutParams = relLp
				}
				userSettings?.findMenuItem(11)?.visible = true

				refreshMenuItems()
			}
			updatePointsPanel()
		} else { // no user menu item: keep the user panel collapsed
			binding?.relativeLayout?.alpha = 0f
			binding?.relativeLayout?.let {
				val relLp = it.layoutParams
				relLp.height = 1
				it.layoutParams = relLp
			}
		}
	}

	/**
	 * Only items 14 (chat) and 23 (meeting) are handled. Each is hidden first and shown again only
	 * for a logged-in user who has at least one stored row in the matching table or belongs to one
	 * of the configured group ids.
	 */
	private fun updateBadges() {
		val userApi = UserApi(activity)
		userSettings?.run {
			if (hasChatGroups()) {
				val chatItem = findMenuItem(14)
				chatItem?.let {
					it.visible = false // set invisible as default
					if (userApi.isLoggedIn()) {
						val hasGroup = UserApi.hasAnyGroup(chatGroupIds)
						val app = MKApp.instance!!
						// Counts rows by selecting the whole ChatRoom table; the cursor is closed
						// straight after its count is read.
						val cursor = app.chatRepository.database.readableDatabase.rawQuery("SELECT * FROM ChatRoom", null)
						cursor.moveToFirst()
						val count = cursor.count
						cursor.close()
						if (count > 0 || hasGroup) {
							it.visible = true
						}
					}
				}
			}
			if (hasMeetingGroups()){
				val meetingItem: MenuItem2? = findMenuItem(23)
				meetingItem?.let {
					it.visible = false  // Default: hidden
					if (userApi.isLoggedIn()) {
						val hasGroup = UserApi.hasAnyGroup(meetingGroupIds)
						val app = MKApp.instance!!
						val cursor = app.meetingApi.database.readableDatabase.rawQuery("SELECT * FROM Meeting", null)
						val count = cursor.count
						cursor.close()
						if (count > 0 || hasGroup) {
							it.visible = true
						}
					}
				}
			}
		}
	}

	fun refreshMenuItems() {
		if (adapter != null) {
			val menuItems = userSettings?.menuItems
			val currentUserItem = menuItems?.find { it.type == 11 }
			// Login state from the adapter's prefs overrides any visibility set elsewhere for the
			// type-11 item.
			currentUserItem?.visible = !adapter!!.prefs.isLoggedIn()

			val newItems = menuItems?.filter { it.visible }

			// The diff is computed against the old adapter list before that list is cleared,
			// because calculateDiff reads both lists synchronously.
			val diffResult = DiffUtil.calculateDiff(MenuAdapter.MenuDiffCallback(adapter!!.items, newItems ?: emptyList()))

			adapter!!.items.clear()
			if (newItems != null) {
				for (x in newItems) {
					// Each item is copied, so later changes to the selected or visible flags on
					// userSettings items do not alter the adapter's copies, and the next diff can
					// detect those changes.
					val t = MenuItem2(x.type, x.icon, x.title, x.ids, x.param, x.position, x.enabled, x.option, x.extraParam, x.locked)
					t.selected = x.selected
					t.visible = x.visible
					adapter!!.items.add(t)
				}
			}
			diffResult.dispatchUpdatesTo(adapter!!)
		}
		// With no adapter the count is 0, so 0 < -1 is false and hasMoreItems becomes false.
		val lm = binding?.recyclerList?.layoutManager as? LinearLayoutManager
		val last = lm?.findLastVisibleItemPosition() ?: 0
		hasMoreItems = last < (adapter?.itemCount ?: 0) - 1
	}

	/**
	 * Clears every selection, then marks each item whose title, icon and type all equal the given
	 * item's, and rebuilds the list so the highlight shows.
	 */
	fun selectItem(item: MenuItem2?) {
		userSettings?.menuItems?.forEach {
			it.selected = false
		}
		userSettings?.menuItems?.forEach {
			// An item is selected only when title, icon and type all match, so entries sharing a
			// title stay distinct.
			if (it.title == item?.title && it.icon == item?.icon && it.type == item?.type) {
				it.selected = true
			}
		}
		refreshMenuItems()
	}

	fun setSelectedModule(item: MenuItem2?) = selectItem(item)

	override fun onDestroyView() {
		super.onDestroyView()
		handler.removeCallbacksAndMessages(null)
	}

	/**
	 * The points panel is loaded only when module 106 or 115 is enabled; otherwise it is hidden
	 * straight away.
	 */
	fun updatePointsPanel() {
		if (userSettings?.isModuleEnabled(106) == true
			|| userSettings?.isModuleEnabled(115) == true) {
			loadPoints()
		} else {
			binding?.linearLayout?.visibility = View.GONE
		}
	}
	/**
	 * Shows the points panel for a logged-in user when a game module is enabled and fills it
	 * with the larger of the cached and the stored point values; hides the panel otherwise.
	 */
	private fun loadPoints(): Job = lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
		val userApi = UserApi(activity)
		// Shows the points panel and tints its background.
		if (userSettings?.isModuleEnabled(106) == true
			|| userSettings?.isModuleEnabled(115) == true) {
			if (userApi.isLoggedIn()) {
				// Colors come from strings in userSettings; black is used only when userSettings
				// itself is null.
				binding?.linearLayout?.background?.setColorFilter(PorterDuffColorFilter(userSettings?.let { Color.parseColor(it.pointsBackgroundColor) } ?: Color.BLACK, PorterDuff.Mode.SRC_ATOP))
				binding?.linearLayout?.visibility = View.VISIBLE

				val points = withContext(Dispatchers.IO) {
					// Read the database and the stored user data off the main thread.
					val currentUser = userApi.user
					val player = ConferenceDatabase.getParticipant(activity, currentUser.id)
					val playerPoints = player?.points ?: 0

					val storedPoints = try {
						val json = JSONObject(UserApi.getUserConfigData())
						json.optJSONObject("user")?.optInt("gamification_points") ?: 0
					} catch (e: Exception) {
						0
					}

					// Use the higher of the two values
					maxOf(playerPoints, storedPoints)
				}
				// Control is back on the lifecycleScope's main dispatcher here, so the views are
				// updated after the IO block returns.
				binding?.textView2?.text = points.toString()
				binding?.textView2?.setTextColor(userSettings?.let { Color.parseColor(it.pointsColor) } ?: Color.BLACK)
				binding?.imageView?.setColorFilter(userSettings?.let { Color.parseColor(it.pointsColor) } ?: Color.BLACK)
			} else {
				binding?.linearLayout?.visibility = View.GONE
			}
		} else {
			binding?.linearLayout?.visibility = View.GONE
		}
	}

	private fun userActivityOpen() {
		val intent = Intent(activity, UserActivity::class.java)
		// Opens UserActivity with a shared-element transition from the avatar under the name
		// "gallery"; binding must be non-null. Before the launcher is registered, the safe call
		// makes this a no-op.
		val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), binding!!.imageViewUserAvatar, "gallery")
		userActivityLauncher?.launch(intent, options)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		adapter = MenuAdapter { m: MenuItem2? ->
			drawerLayout?.closeDrawer(drawerView!!, true)
			if (listener != null && m != null) {
				// Delays the runnable 400 ms after the drawer starts closing; if the view is
				// destroyed first, onDestroyView removes it.
				handler.postDelayed(
					ConferenceClickRunnable(this@NavigationDrawerFragment, m),
					400L
				)
			}
		}
		val layoutManager = LinearLayoutManager(context)
		binding?.recyclerList?.layoutManager = layoutManager
		binding?.recyclerList?.setHasFixedSize(true)
		binding?.recyclerList?.adapter = adapter
		binding?.recyclerList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				val lm = recyclerView.layoutManager as? LinearLayoutManager
				// Uses the same rule as the end of refreshMenuItems.
				hasMoreItems = (lm?.findLastVisibleItemPosition() ?: 0) < (adapter?.itemCount ?: 0) - 1
			}
		})
		refreshMenuItems()
		userSettings?.run {
			binding?.recyclerList?.setBackgroundColor(drawerBgColor)
			binding?.headerSection?.root?.setBackgroundColor(primaryColor)
			binding?.footerSection?.root?.setBackgroundColor(primaryColor)
			binding?.relativeLayout?.setBackgroundColor(drawerBgColor)
			binding?.textViewNick?.setTextColor(drawerTextColor)
			binding?.textViewTitle?.setTextColor(drawerTextColor)
			binding?.imageButtonEditUser?.setColorFilter(drawerIconColor)
			binding?.fabArrow?.let { AppUtils.tintButton(it, accentColor) }
			binding?.imageViewUserAvatar?.setBackgroundColor(drawerBgColor)
		}
		binding?.imageButtonEditUser?.setOnClickListener {userActivityOpen() }
		binding?.imageViewUserAvatar?.setOnClickListener {userActivityOpen() }
		// Scrolls to the last item, e.g. index 9 for 10 items; the button starts out hidden.
		binding?.fabArrow?.setOnClickListener {binding?.recyclerList?.smoothScrollToPosition((adapter?.itemCount ?: 0) - 1) }
		binding?.fabArrow?.hide()
		updateConferenceSection()
		// Check badges
		updateBadges()
		refreshUserPanel()
		// The launcher is registered during onViewCreated, and the activity result is ignored.
		userActivityLauncher =
			registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult -> }
	}

	private fun updateConferenceSection() {
		// Hide all sections by default
		binding?.headerSection?.root?.visibility = View.GONE
		binding?.footerSection?.root?.visibility = View.GONE

		// Decide which section to show
		val section: ViewGroup? = if (userSettings?.switcherPosition == 0) {
			binding?.headerSection?.root
		} else {
			binding?.footerSection?.root
		}

		// Show the chosen section
		section?.visibility = View.VISIBLE

		// Runs CheckSwitchConferences in lifecycleScope each time the section is updated, so it is
		// cancelled with the fragment's lifecycle.
		lifecycleScope.launch { CheckSwitchConferences(this@NavigationDrawerFragment)() }

		// The click listener is set again on every call; setOnClickListener replaces the previous
		// one, so repeated refreshes do not stack listeners.
		val buttonChangeConf = section?.findViewById<Button>(R.id.buttonChangeConf)

		// Set the listener on the now-visible button
		buttonChangeConf?.setOnClickListener { v: View? ->
			val intent = Intent(activity, EventSwitcherActivity::class.java)
			startActivity(intent, null)
			activity?.overridePendingTransition(
				R.anim.slide_from_left_to_center,
				R.anim.empty
			)
		}
	}

	companion object {
		var lastUpdateTime: Long = 0
	}
}
