/*
 * Hosts the conference app's main screen, made of a toolbar, a navigation drawer and one content
 * fragment chosen per menu module. Requests come from drawer taps, back presses, local broadcasts
 * and onResume, and all of them go through openModule. openModule checks configuration, login,
 * lock and public-profile rules, builds the fragment for the module's type and hands it to
 * showFragment. currentModuleType and currentFragment hold what is on screen, and a refused switch
 * puts the previous type back. onCreate registers four local broadcast receivers that onDestroy
 * unregisters. onResume reruns the access-code, PIN, config-refresh, profile and password checks
 * each time the screen returns.
 */
package pl.elnobex.mkonferencja.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.utils.AppUtils

import com.google.android.material.appbar.MaterialToolbar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pl.mkonferencja.mowievents.R
import app.base.BaseActivity
import app.base.BaseFragment
import pl.elnobex.mkonferencja.MKApp
import app.dialogs.ForcePasswordDialog
import app.dialogs.LoginRequiredDialog
import app.screens.AboutFragment
import app.screens.ActivitiesFragment
import app.screens.AgendaFragment
import app.screens.AgendaFragment2
import app.screens.ChatRoomsFragment
import app.screens.ConferenceInfoFragment
import app.screens.ContactFragment
import pl.elnobex.mkonferencja.fragments.DrawerToggleImpl
import app.screens.FeedbackFragment
import app.screens.GalleryFragment
import app.screens.GalleryFragment2
import app.screens.GroupRankingFragment
import app.screens.HotelsFragment
import app.screens.MatchingFragment
import app.screens.MaterialsFragment
import pl.elnobex.mkonferencja.fragments.NavigationDrawerFragment
import app.screens.NewsFragment
import pl.elnobex.mkonferencja.fragments.NotesFragment
import app.screens.NotificationSettingsFragment
import app.screens.ParticipantsFragment
import pl.elnobex.mkonferencja.fragments.PartnersFragment
import app.screens.PhotoBoothFragment
import pl.elnobex.mkonferencja.fragments.PollFragment
import pl.elnobex.mkonferencja.fragments.PostDrawerSetup
import app.screens.PushFragment
import app.screens.QrCodeFragment
import app.screens.QrScannerFragment
import pl.elnobex.mkonferencja.fragments.SelfTrackingFragment
import app.screens.ShopFragment
import app.screens.SpeakersFragment
import app.screens.StaticPageFragment
import app.screens.StreamsFragment
import app.screens.SurveyFragment
import app.screens.WallFragment
import app.screens.WeatherFragment
import app.screens.WebFragment
import app.conference.ConferenceRepository
import app.conference.ConferenceSync
import pl.elnobex.mkonferencja.manager.ConfigRefreshCallback
import app.conference.EncryptedPrefs
import pl.elnobex.mkonferencja.manager.PushMessagingService
import app.network.auth.UserApi
import app.meeting.MeetingsFragment
import app.model.AgendaGroup
import app.model.MenuItem2
import app.ui.callbacks.ClearConferenceAction
import app.ui.callbacks.MainTitleUpdater
import app.ui.callbacks.checkConferenceInfo
import app.ui.callbacks.handlePush

/**
 * Acts as the drawer's MenuListener, so a tap on a drawer entry goes straight into openModule.
 */
class MainActivity : BaseActivity(), NavigationDrawerFragment.MenuListener {

    /**
     * Set in onCreate from the navigation_drawer fragment and null if that fragment is not found,
     * so every use goes through a safe call.
     */
    var drawerFragment: NavigationDrawerFragment? = null

    /**
     * Type of the module last accepted by openModule, starting at 0. onBackPressed compares it
     * with the default module's type, and openModule restores the previous value when it refuses a
     * module.
     */
    var currentModuleType = 0

    /**
     * Options-menu entries cached in onCreateOptionsMenu; they are null until the menu is first
     * inflated.
     */
    var regulationItem: MenuItem? = null
    var policyItem: MenuItem? = null
    var reportItem: MenuItem? = null

    /**
     * Fragment built by the latest accepted openModule call. It is reset to null at the start of
     * each switch and stays null for a type the when block does not handle, or for type 30 with no
     * ids.
     */
    var currentFragment: Fragment? = null

    /**
     * Set by profileStatusReceiver and consumed once in onResume, which then reopens the default
     * module instead of only reselecting the current one.
     */
    var profileChanged = false

    /**
     * Drawer taps open the module with addToStack false and dropStack true.
     */
    override fun onModuleSelected(module: MenuItem2) {
        openModule(module, false, true)
    }

    /**
     * Logs the module with its id parsed as an integer; a null or non-numeric id is logged as 0,
     * e.g. "42" gives 42 and "abc" gives 0.
     */
    fun logModuleEvent(moduleType: Int, id: String?) {
        MKApp.instance.logManager.addEvent(moduleType, 6, 5, id?.toIntOrNull() ?: 0)
    }

    /**
     * Forwards to logModuleEvent with the same arguments.
     */
    fun recordEvent(moduleType: Int, id: String?) = logModuleEvent(moduleType, id)

    /**
     * Back handling runs in order and stops at the first step that acts: close an open drawer, pop
     * the fragment back stack, step back in a WebFragment's history, return to the default module,
     * and only then the default activity behaviour.
     */
    override fun onBackPressed() {
        if (drawerFragment?.drawerLayout?.let {
                it.isDrawerOpen(Gravity.START)
            } == true) {
            drawerFragment?.drawerLayout?.closeDrawers()
            return
        }

        if (supportFragmentManager.backStackEntryCount >= 1) {
            supportFragmentManager.popBackStack()
            return
        }

        // An open web page goes back in its own history first
        var webViewNotUsed = true
        // Only the most recently added fragment is checked, so a WebFragment beneath another
        // fragment is not asked to go back.
        val lastFragment = supportFragmentManager.fragments.lastOrNull()
        if (lastFragment is WebFragment) {
            val webView = lastFragment.binding?.webView
            if (webView != null && webView.canGoBack()) {
                lastFragment.binding?.webView?.goBack()
                webViewNotUsed = false
            }
            if (!webViewNotUsed) {
                return
            }
        }

        // The default module depends on login state, because getVisibleMenuItem receives
        // isLoggedIn along with the configured defaultMenuItem (0 when there is no config).
        val userApi = UserApi(this)
        val defaultModule =
            getAppConfig()?.getVisibleMenuItem(
                userApi.isLoggedIn(),
                getAppConfig()?.defaultMenuItem ?: 0
            )

        // From any other module, back returns to the default one instead of leaving. For example,
        // with a default of type 1 while type 6 is showing, back opens type 1; a second back on
        // type 1 falls through to super.
        if (defaultModule != null && currentModuleType != defaultModule.type) {
            openModule(defaultModule, true, true)
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        // Toolbar colour comes from the loaded config's primaryColor, falling back to the app's
        // primary color resource when there is no config or no value.
        toolbar.setBackgroundColor(
            MKApp.instance.appConfig?.primaryColor
                ?: ContextCompat.getColor(MKApp.instance, R.color.primary)
        )

        setSupportActionBar(toolbar)

        // Stops setup when no conference is configured, since ensureConfigured has already started
        // SplashActivity; receivers and the drawer are then not set up.
        if (!ensureConfigured()) {
            return
        }

        // Shared flag in the companion object, set true here and false in onDestroy.
        isActive = true

        // checkConferenceInfo runs in lifecycleScope, so it is cancelled if the activity is
        // destroyed first.
        lifecycleScope.launch { checkConferenceInfo(this@MainActivity) }

        // A launch intent carrying an "action" extra is handed to handlePush instead of opening
        // the default module.
        if (intent.extras != null && intent?.extras?.containsKey("action") == true) {
            lifecycleScope.launch { handlePush() }
        } else {
            val defaultModule =
                getAppConfig()?.getVisibleMenuItem(
                    UserApi(this).isLoggedIn(),
                    getAppConfig()?.defaultMenuItem ?: 0
                )
            if (defaultModule != null) {
                openModule(defaultModule)

            } else {
                // With no visible default module for the current login state, getMenuItem(0) is
                // tried instead, and nothing opens if that is null too.
                getAppConfig()?.getMenuItem(0)?.let { openModule(it) }
            }
        }

        // One receiver handles both the login and the logout action and tells them apart by asking
        // UserApi, not by reading the intent's action.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(loginReceiver, IntentFilter("mmlogin-event-login").apply { addAction("mmlogin-event-logout") })

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                accessDeniedReceiver,
                IntentFilter("ACTION_ACCESS_DENIED")
            )

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                profileStatusReceiver,
                IntentFilter("ACTION_PROFILE_STATUS_CHANGED")
            )

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                agendaGroupsReceiver,
                IntentFilter("ACTION_AGENDA_GROUPS_CHANGED")
            )

        // The drawer fragment comes from the layout. Its view, layout and toggle are wired here,
        // and the toggle is also added as a drawer listener so it follows open and close events.
        val fragment = supportFragmentManager.findFragmentById(R.id.navigation_drawer) as NavigationDrawerFragment?
        drawerFragment = fragment
        if (fragment != null) {
            val layout = findViewById<DrawerLayout>(R.id.drawerLayout)
            fragment.drawerView = fragment.activity?.findViewById<View>(R.id.navigation_drawer)
            fragment.drawerLayout = layout
            fragment.drawerToggle = DrawerToggleImpl(fragment, layout, fragment.activity, layout, null, 0, 0)
            // PostDrawerSetup is queued with post, so it runs from the layout's message queue
            // after onCreate returns.
            layout?.post(PostDrawerSetup(fragment))
            layout?.addDrawerListener(fragment.drawerToggle!!)
        }

        // Shows the home button, which onOptionsItemSelected turns into a drawer toggle.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.elevation = 0f
    }

    /**
     * On an access-denied broadcast, ClearConferenceAction runs in lifecycleScope for this
     * activity.
     */
    val accessDeniedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            lifecycleScope.launch { ClearConferenceAction(this@MainActivity)() }
        }
    }

    /**
     * Caches the three items. The regulation item is hidden unless module 101 is enabled in the
     * config, while the policy and report items keep the menu's own visibility.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        regulationItem = menu.findItem(R.id.nav_regulation)
        policyItem = menu.findItem(R.id.nav_policy)
        reportItem = menu.findItem(R.id.nav_report)

        if (!hasModule(101)) {
            regulationItem?.isVisible = false
        }

        return true
    }

    /**
     * Unregisters the four receivers that onCreate registers and clears isActive.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(accessDeniedReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileStatusReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(agendaGroupsReceiver)

        isActive = false
    }

    /**
     * Branches on UserApi.isLoggedIn at the moment of receipt. When logged in, it reveals the
     * drawer's user header, hides menu entry 11, fills in name and company, registers the push
     * token and opens UserActivity. When logged out, it collapses the header, shows entry 11 and
     * opens module 3.
     */
    val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val api = UserApi(this@MainActivity)
            if (api.isLoggedIn()) {
                drawerFragment?.run {
                    val user = api.user
                    binding?.relativeLayout?.alpha = 1f
                    binding?.relativeLayout?.let {
                        // The header gets WRAP_CONTENT height and alpha 1 here; the logout branch
                        // collapses it to 1 pixel with alpha 0.
                        val params = it.layoutParams as ViewGroup.LayoutParams
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        it.layoutParams = params
                    }
                    // Entry 11 is hidden while logged in and shown again on logout;
                    // refreshMenuItems then redraws the drawer list.
                    getUserSettings()?.findMenuItem(11)?.visible = false
                    refreshMenuItems()
                    // The nick is the first name, a space and the last name when the first name is
                    // non-empty; otherwise it is the contact email.
                    binding?.textViewNick?.text =
                        if (!AppUtils.isEmpty(user.firstName)) {
                            user.firstName?.plus(" ")?.plus(user.lastName)
                        } else {
                            user.contactEmail
                        }
                    binding?.textViewTitle?.text = user.company
                    // 8 and 0 are the values of View.GONE and View.VISIBLE, so an empty company
                    // hides the title line.
                    binding?.textViewTitle?.visibility = if (AppUtils.isEmpty(user.company)) 8 else 0
                }

                PushMessagingService.registerToken(this@MainActivity, true)
                // Opens UserActivity with showAnimation false and this activity's slide-in
                // transition.
                startActivity(
                    Intent(this@MainActivity, UserActivity::class.java).putExtra(
                        "showAnimation",
                        false
                    ),
                    null
                )
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            } else {
                drawerFragment?.run {
                    binding?.relativeLayout?.alpha = 0f
                    binding?.relativeLayout?.let {
                        val params = it.layoutParams as ViewGroup.LayoutParams
                        params.height = 1
                        it.layoutParams = params
                    }
                    getUserSettings()?.findMenuItem(11)?.visible = true
                    refreshMenuItems()
                }
                // getModule(3) may be null; openModule then falls back to the default visible
                // module or item 0.
                openModule(getModule(3), false, true)
            }
        }
    }

    /**
     * Only marks the profile as changed; the reopen happens in the next onResume.
     */
    val profileStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            profileChanged = true
        }
    }

    /**
     * A change in agenda groups reopens module 3, whose fragment choice depends on the user's
     * groups, with addToStack and dropStack both true.
     */
    val agendaGroupsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            openModule(getModule(3), true, true)
        }
    }

    /**
     * Resolves the module, runs the access checks, builds the fragment for its type, sets the
     * title, logs the open and shows the fragment. extraId is read only by type 12, as
     * SurveyFragment's pending position.
     */
    fun openModule(
        requestedModule: MenuItem2? = null,
        addToStack: Boolean = false,
        dropStack: Boolean = false,
        extraId: Int = -1
    ) {
        // Nothing opens without a configured conference, since ensureConfigured has already
        // redirected to SplashActivity.
        if (!ensureConfigured()) {
            return
        }

        val start: Long = System.currentTimeMillis()

        AppUtils.hideKeyboard(this)
        // Resolution order is the requested module, then the default visible item for the login
        // state, then getMenuItem(0). If all three are null, the method does nothing.
        val module =
            requestedModule ?: UserApi(this).run {
                getAppConfig()?.getVisibleMenuItem(isLoggedIn(), getAppConfig()?.defaultMenuItem ?: 0)
            } ?: getAppConfig()?.getMenuItem(0)

        if (module != null) {
            // Push token registration runs with false for every resolved module, before the access
            // checks.
            PushMessagingService.registerToken(this, false)
            // currentModuleType is set before the checks, so each refusing branch must restore
            // previousModuleType.
            val previousModuleType = currentModuleType
            currentModuleType = module.type
            // moduleTypeOk is true only if three checks pass. Type 11 needs a login and otherwise
            // opens LoginActivity with the module title. A locked module needs a login and
            // otherwise shows LoginRequiredDialog. A logged-in, non-public user with
            // askForPublicProfile on gets the profile dialog instead of a restricted item.
            val moduleTypeOk =
                if (currentModuleType != 11 || UserApi(this).isLoggedIn())  {
                    val userApi = UserApi(this)
                    if (userApi.isLoggedIn() || !module.locked) {
                        if (userApi.isLoggedIn() && getAppConfig()?.askForPublicProfile == true && !UserApi.isPublic() && getAppConfig()?.isRestrictedMenuItem(
                                module
                            ) == true
                        ) {
                            currentModuleType = previousModuleType
                            // The drawer highlight moves back to the previous module so it matches
                            // what is still on screen.
                            drawerFragment?.setSelectedModule(getModule(previousModuleType))
                            showProfileDialog(module)
                            false
                        } else {
                            true
                        }
                    } else {
                        currentModuleType = previousModuleType
                        drawerFragment?.setSelectedModule(getModule(previousModuleType))
                        LoginRequiredDialog.newInstance(MainTitleUpdater(this)).show(
                            supportFragmentManager,
                            "DialogLoginRequired"
                        )
                        false
                    }
                } else {
                    // This branch restores only the type before opening login with the module's
                    // title.
                    currentModuleType = previousModuleType
                    openLogin(module.title)
                    false
                }
            if (moduleTypeOk) {
                currentFragment = null
                var submoduleId = -1

                // Each type picks a fragment and copies the module's ids, param, extraParam or
                // option onto it; a type missing from this when leaves currentFragment null.
                when (module.type) {
                    1 -> {
                        currentFragment =
                            ConferenceInfoFragment()
                    }
                    2 -> {
                        currentFragment =
                            NewsFragment().apply {
                                this.ids = module.ids ?: ArrayList()
                                this.param = module.param
                                this.extraParam = module.extraParam
                            }
                    }
                    3 -> {
                        val fm: BaseFragment<*>
                        val data = app.conference.ConferenceDatabase.getAgendaGroups()

                        val list: MutableList<AgendaGroup> = ArrayList<AgendaGroup>()

                        // Matching keeps the order of UserApi.getGroups and keeps only groups also
                        // present in the database; e.g. user groups [5, 2] against database groups
                        // [2, 7] give [2].
                        for (item in UserApi.getGroups()) {
                            for (item2 in data) {
                                if (item.id == item2.id) {
                                    list.add(item2)
                                }
                            }
                        }

                        // Zero or one matching group shows AgendaFragment with that group (null
                        // when there is none) and the stored "fav" flag. Two or more matching
                        // groups show AgendaFragment2 listing them.
                        if (list.size <= 1) {
                            val fav =
                                getAppConfig()?.prefs?.getBoolean("fav", false) ?: false

                            fm =
                                AgendaFragment().apply {
                                    this.favoritesOnly = fav
                                    this.agendaMode = module.option
                                    this.agendaGroup = list.getOrNull(0)
                                }
                        } else {
                            fm =
                                AgendaFragment2().apply {
                                    this.agendaItems = list
                                    this.eventId = module.option
                                    this.containerId = R.id.container
                                }
                        }

                        currentFragment = fm
                    }
                    4 -> {
                        currentFragment = ContactFragment()
                    }
                    5 -> {
                        currentFragment = FeedbackFragment()
                    }
                    6 -> {
                        // displayMode is set on SpeakersFragment itself rather than on the new
                        // instance, before the fragment is built.
                        SpeakersFragment.displayMode = module.option
                        currentFragment =
                            SpeakersFragment().apply {
                                this.categoryIds = module.ids.takeIf { it != null }
                                    ?: ArrayList()
                                this.categoryCondition = module.param
                            }
                    }
                    7 -> {
                        currentFragment =
                            PartnersFragment().apply {
                                this.ids = module.ids.takeIf { it != null } ?: ArrayList()
                                this.text = module.param
                                this.number = module.option
                            }
                    }
                    8 -> {
                        currentFragment = PushFragment()
                    }
                    9 -> {
                        currentFragment = HotelsFragment()
                    }
                    10 -> {
                        currentFragment = GalleryFragment2.newInstance()
                    }
                    12 -> {
                        currentFragment =
                            SurveyFragment().apply {
                                this.pendingSurveyPosition = extraId
                            }
                    }
                    13 -> {
                        currentFragment = ParticipantsFragment()
                    }
                    14 -> {
                        currentFragment = ChatRoomsFragment()
                    }
                    15 -> {
                        currentFragment =
                            MaterialsFragment().apply {
                                this.materials = null
                            }
                    }
                    16 -> {
                        currentFragment = NotificationSettingsFragment()
                    }
                    17 -> {
                        currentFragment = AboutFragment()
                    }
                    18 -> {
                        // The page id is the first of module.ids, or -1 when ids is null or empty;
                        // e.g. ids [12, 4] gives 12. The same value later decides which form of
                        // the open event is logged.
                        submoduleId = (module.ids?.takeIf { it.isNotEmpty() })?.get(0) ?: -1
                        currentFragment =
                            StaticPageFragment.newInstance(
                                R.id.container,
                                module.title,
                                submoduleId,
                                null,
                                module.option,
                                -1,
                                false
                            )
                    }

                    19 -> {
                        currentFragment = WallFragment()
                    }
                    21 -> {
                        currentFragment =
                            ActivitiesFragment().apply {
                                this.selectedCategoryId = -1
                            }
                    }

                    22 -> {
                        currentFragment =
                            ShopFragment().apply {
                                this.selectedCategoryId = -1
                            }
                    }
                    23 -> {
                        currentFragment = MeetingsFragment()
                    }
                    24 -> {
                        currentFragment = PollFragment()
                    }
                    25 -> {
                        currentFragment = QrCodeFragment()
                    }
                    26 -> {
                        currentFragment = NotesFragment()
                    }
                    27 -> {
                        currentFragment =
                            WebFragment().apply {
                                this.webUrl = module.param
                            }
                    }
                    28 -> {
                        currentFragment = GalleryFragment()
                    }
                    29 -> {
                        currentFragment = QrScannerFragment()
                    }
                    30 -> {
                        // Type 30 needs at least one id; without one, no fragment is built. With
                        // ids, it passes the user's groups and true to the page.
                        val ids = module.ids
                        if (ids != null && ids.size > 0) {
                            val groups = UserApi.getGroupsArray()
                            submoduleId = ids[0]

                            currentFragment =
                                StaticPageFragment.newInstance(
                                    R.id.container,
                                    module.title,
                                    ids[0],
                                    groups,
                                    module.option,
                                    -1,
                                    true
                                )
                        }
                    }
                    31 -> {
                        currentFragment =
                            NewsFragment().apply {
                                this.isExternalLinks = true
                                this.rssJson = module.param
                            }
                    }
                    32 -> {
                        currentFragment = WeatherFragment()
                    }
                    33 -> {
                        currentFragment = GroupRankingFragment()
                    }
                    34 -> {
                        currentFragment = MatchingFragment()
                    }
                    35 -> {
                        currentFragment = StreamsFragment()
                    }
                    36 -> {
                        currentFragment = PhotoBoothFragment()
                    }
                }

                // A base URL containing "dev." adds " DEV" to the toolbar title, e.g. "Agenda"
                // becomes "Agenda DEV".
                val isDevServer = MKApp.instance.config.baseUrl.contains("dev.")

                supportActionBar?.title =
                    module.title + if (isDevServer) " DEV" else ""

                // Fragments that are SelfTrackingFragment skip this log. Others log with the
                // sub-page id when one was set (types 18 and 30), or with 0 otherwise.
                if (currentFragment !is SelfTrackingFragment) {
                    if (submoduleId >= 0) {
                        MKApp.instance.logManager.addEvent(module.type, 3, 2, submoduleId)
                    } else {
                        MKApp.instance.logManager.addEvent(module.type, 3, 1, 0)
                    }
                }

                drawerFragment?.setSelectedModule(module)
                // The drawer selection is updated first, then showFragment receives
                // currentFragment, which is null when no fragment was built for the type.
                showFragment(currentFragment, dropStack, addToStack)

                val time: Long = System.currentTimeMillis() - start
                val b = StringBuilder()
                b.append("OPEN MODULE TIME ")
                b.append(currentFragment?.javaClass?.simpleName)
                b.append(' ')
                b.append(time)
                b.append("ms")
                b.toString()
            }
        }
    }

    /**
     * Looks up the config's menu item by module type; it returns null when there is no config or
     * no such item.
     */
    fun getModule(type: Int): MenuItem2? {
        return getAppConfig()?.findMenuItem(type)
    }

    /**
     * Ready means a non-empty slug and, after apiManager.ensureConfigured(), a non-empty api URL. Otherwise
     * the task is cleared and restarted at SplashActivity, and callers must stop on false.
     */
    fun ensureConfigured(): Boolean {
        // apiManager.ensureConfigured is called only when a conference id is set, and the api URL
        // is read after it.
        if (!AppUtils.isEmpty(MKApp.instance.config.conferenceId)) {
            val apiManager = MKApp.instance.config
            apiManager.ensureConfigured()
            if (!AppUtils.isEmpty(apiManager.apiUrl)) {
                return true
            }
        }

        val i = Intent(applicationContext, SplashActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes this activity and the rest of the task, so
        // SplashActivity becomes the only screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i, null)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)

        return false
    }

    /**
     * True only when a config is loaded and reports the module id as enabled; no config counts as
     * disabled.
     */
    fun hasModule(id: Int): Boolean {
        return getAppConfig()?.isModuleEnabled(id) == true
    }

    /**
     * Loads the current conference by slug on the IO dispatcher, then opens LoginActivity on the
     * main thread with it and the title. The returned Job belongs to lifecycleScope.
     */
    fun openLogin(str: String): Job {
        return lifecycleScope.launch {
            val conference =
                withContext(Dispatchers.IO) {
                    MKApp.instance.conferenceRepository.getConferenceBySlug(
                        MKApp.instance.config.conferenceId
                    )
                }
            startActivity(
                Intent(this@MainActivity, LoginActivity::class.java)
                    .putExtra("showBack", true).putExtra("confColors", true)
                    .putExtra("conference", conference).putExtra("title", str),
                null
            )
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        }
    }

    fun showProfileDialog(menuItem: MenuItem2?) {
        // The tag check keeps at most one profile dialog at a time, since both onResume and
        // openModule can ask for one.
        if (AppUtils.isDialogShown(this, "DialogProfile")) return

        // The config text is used when non-empty, otherwise the built-in string. No stores
        // askForPublicProfile true, which stops onResume from asking again. Yes shows progress and
        // asks UserApi to make the profile public, with ProfileUpdateCallback receiving this
        // activity and the menu item.
        AppUtils.showAlert(
            this,
            message =
                if (!TextUtils.isEmpty(getAppConfig()?.askForPublicProfileText)) {
                    getAppConfig()?.askForPublicProfileText
                } else {
                    getString(R.string.dialog_ask_profile_status)
                },
            negativeText = getString(R.string.no),
            positiveText = getString(R.string.yes),
            onNegative = { getAppConfig()?.prefs?.putBoolean("askForPublicProfile", true) },
            onPositive = {
                showProgressById(R.string.in_progress)
                UserApi(applicationContext).changePublicStatus(
                    true,
                    ProfileUpdateCallback(this, menuItem)
                )
            },
            tag = "DialogProfile"
        )
    }

    /**
     * Every finish plays the reverse slide animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }

    /**
     * Home toggles the drawer, policy and regulation open PrivacyPolicyActivity, and report opens
     * a mail composer to the support address; other ids go to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // Closes an open drawer or opens it from the start edge. When the drawer is not set
            // up, nothing happens, but the click still counts as handled.
            android.R.id.home -> {
                val fragment = drawerFragment
                if (fragment?.drawerLayout != null) {
                    if (fragment.drawerLayout?.isDrawerOpen(fragment.drawerView!!) == true) {
                        drawerFragment?.drawerLayout?.closeDrawers()
                    } else {
                        drawerFragment?.drawerLayout?.openDrawer(Gravity.START)
                    }
                }
                true
            }
            R.id.nav_policy -> {
                val intent = Intent(this, PrivacyPolicyActivity::class.java)
                intent.putExtra("type", 1)

                // The privacy text comes from the current conference group when there is one;
                // otherwise the activity receives only the type.
                val conference = MKApp.instance.conferenceRepository.getCurrentGroup()

                if (conference != null) {
                    intent.putExtra("text", conference.privacyPolicy)
                }

                startActivity(intent, null)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                true
            }
            R.id.nav_regulation -> {
                // run returns the Intent from the last putExtra, so the started intent carries
                // both extras.
                startActivity(Intent(this, PrivacyPolicyActivity::class.java).run {
                    putExtra("type", 1)
                    putExtra("regulations", true)
                }, null)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                true
            }
            R.id.nav_report -> {
                try {
                    // SENDTO with a mailto URI targets mail apps, and the subject is built from
                    // the app name. Any exception, such as no app to handle it, is swallowed, and
                    // the item still counts as handled.
                    val i = Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", getString(R.string.support_email), null))
                    i.putExtra("android.intent.extra.SUBJECT", getString(R.string.email_support_subject, "${getString(R.string.app_name)} 1.23.16"))
                    startActivity(i)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                } catch (e: java.lang.Exception) {
                    null
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    /**
     * Runs on every return to the screen, and several checks below can leave early.
     */
    override fun onResume() {
        super.onResume()

        if (!ensureConfigured()) {
            return
        }

        // An event that needs an access code goes back to the event switcher until the code is confirmed.
        val conference = MKApp.instance.conferenceRepository.getActiveConference()
        val suc =
            if (conference != null) {
                val prefs = EncryptedPrefs(
                    "config_" + MKApp.instance.config.conferenceId,
                    false
                )
                if (conference.securedByCode) {
                    prefs.getBoolean("accessCodeConfirmed", false)
                } else true
            } else true

        // Without a confirmed code, the repository is reset, the user goes to
        // EventSwitcherActivity and this activity finishes.
        if (!suc) {
            MKApp.instance.conferenceRepository.reset(false)
            startActivity(Intent(this, EventSwitcherActivity::class.java))
            overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.empty)
            finish()
            return
        }

        // An event that asks for a PIN keeps the lock screen over the app until the PIN is given.
        if (getAppConfig()?.requirePin == true && MKApp.instance.locked) {
            startActivity(Intent(this, LockScreenActivity::class.java))
        }

        // The menu is refreshed on each resume, since login state and config may have changed
        // meanwhile.
        drawerFragment?.refreshMenuItems()

        val f = currentFragment

        // Chat rooms reload only when that fragment is itself resumed.
        if (f is ChatRoomsFragment) {
            if (f.isResumed) {
                f.refreshChatRooms()
            }
        }

        // Refresh the config at most every 30 minutes.
        val config = getAppConfig()
        if (config != null) {
            // A stored 0 always passes; otherwise the gap must exceed 30 * 60 * 1000 = 1,800,000
            // ms, so 1,200,000 ms since the last check skips the fetch.
            val lastCheck = config.prefs.getLong("refreshConfig", 0L)
            if (System.currentTimeMillis() - lastCheck > 30 * 60 * 1000) {
                if (MKApp.instance.config.apiUrl != null) {
                    config.fetchConfig(ConfigRefreshCallback(config))
                }
            }
        }

        // The notification-tag prompt appears once: the flag is saved before the alert shows, so
        // cancelling does not bring it back.
        if (hasModule(113) && hasModule(8)) {
            if (getAppConfig()?.prefs?.getBoolean("MODULE_NOTIFICATION_TAG", false) != true) {
                getAppConfig()?.prefs?.putBoolean("MODULE_NOTIFICATION_TAG", true)

                AppUtils.showAlert(
                    this,
                    message = getString(R.string.alert_notifi_tags),
                    negativeText = getString(R.string.cancel),
                    positiveText = getString(R.string.notifications),
                    onPositive = OpenNotificationsAction(this)
                )
            }
        }

        // RefreshUserCoroutine runs in lifecycleScope, alongside the refreshUserIfStale call
        // below.
        lifecycleScope.launch(block = RefreshUserCoroutine())

        val userApi = UserApi(this)
        userApi.refreshUserIfStale(null, false)

        ConferenceSync.refreshMenu(this, MKApp.instance.chatRepository)

        // When the config requires a profile and the logged-in user has no contact phone,
        // UserActivity opens and the remaining checks wait for the next resume.
        if (getAppConfig()?.profileRequired == true && userApi.isLoggedIn() && TextUtils.isEmpty(userApi.user.contactPhone)) {
            startActivity(Intent(this, UserActivity::class.java).putExtra("showAnimation", false), null)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            return
        }
        // A profile change seen by profileStatusReceiver reopens the default module with
        // addToStack and dropStack. Otherwise only the drawer highlight is synced to
        // currentModuleType.
        if (profileChanged) {
            profileChanged = false
            openModule(getAppConfig()?.getVisibleMenuItem(userApi.isLoggedIn(), getAppConfig()?.defaultMenuItem ?: 0), true, true)
        } else {
            drawerFragment?.setSelectedModule(getModule(currentModuleType))
        }

        // The profile dialog is offered again on each resume while the user is not public, until
        // No stores askForPublicProfile.
        if (userApi.isLoggedIn() && getAppConfig()?.askForPublicProfile == true) {
            if (
                !(UserApi.isPublic())  &&
                (
                    (getAppConfig()?.prefs?.getBoolean("askForPublicProfile", false) != true)
                )
            ) {
                showProfileDialog(null)
            }
        }

        showForcePasswordReset(userApi)
    }

    /**
     * Shows a non-cancelable ForcePasswordDialog when the logged-in user is flagged changePassword
     * and no dialog with its tag is showing. Its logout and submit callbacks both receive this
     * activity.
     */
    private fun showForcePasswordReset(userApi: UserApi) {
        if (userApi.isLoggedIn()) {
            if (userApi.user.changePassword) {
                if (!AppUtils.isDialogShown(this, "DialogForcePass")) {
                    val dialog =
                        ForcePasswordDialog().apply {
                            this.onLogout = ForcePassLogoutCallback(this@MainActivity)
                            this.onSubmit = ForcePassChangeCallback(this@MainActivity)
                        }
                    dialog.isCancelable = false
                    dialog.show(supportFragmentManager, "DialogForcePass")
                }
            }
        }
    }

    companion object {
        /**
         * Process-wide flag that is true from a passing onCreate until onDestroy.
         */
        var isActive: Boolean = false
    }
}
