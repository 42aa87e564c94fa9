package pl.elnobex.mkonferencja.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.conference.ConferenceRepository
import app.conference.ImageLoader
import app.model.Conference
import app.model.ConferenceGroup
import app.network.auth.UserApi
import app.ui.binding.ActivitySplashBinding
import app.ui.callbacks.SplashButtonListener
import app.ui.callbacks.SplashCallback2
import app.ui.callbacks.SplashNextStep
import app.ui.callbacks.SplashStartAppCoroutine
import app.ui.callbacks.SplashStartTask
import app.ui.callbacks.SplashLaunchTask
import app.ui.callbacks.clearActiveConferenceCoroutine
import app.ui.callbacks.initConf
import app.ui.callbacks.loadLang
import app.ui.callbacks.sendCode
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import unnamed.SplashLambda

/**
 * The launcher. Shows the splash, sets the stored group and conference up and leads on to the
 * event code entry, the login, the event switcher or, for an open event, MainActivity. The steps
 * themselves are the callbacks in app.ui.callbacks; this class holds what they share.
 */
class SplashActivity : BaseActivity() {

    lateinit var binding: ActivitySplashBinding

    val handler = Handler(Looper.getMainLooper())

    /** The conference being opened. */
    var conference: Conference? = null

    /** When the conference of the group was found, in milliseconds. */
    var conferenceLoadedAt = 0L

    /** How long the splash stays after loading: longer while a conference's own splash shows. */
    var splashDelay = 300

    val splashView: View
        get() = binding.imageViewSplash

    /** The conference the launch asked for (from the event switcher or the login screen). */
    private val requestedConference: Conference?
        get() = intent.getSerializableExtra("conference") as? Conference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.buttonCodeInfo.setOnClickListener {
            AppUtils.showAlert(this, getString(R.string.event_code_info))
        }
        // A /code/ link goes the way of the code entry, which sends the link's code.
        if (intent.data?.path?.startsWith("/code/") == true) intent.putExtra("showInput", true)
        lifecycleScope.launch { loadLang(this@SplashActivity) }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    fun showProgressDialog(message: String) = showProgress(message)

    /** Opens the stored conferences of the group; the launch's conference is used when [useExtras]. */
    fun openGroup(guid: String, useExtras: Boolean) {
        binding.progressBar.visibility = View.VISIBLE
        val requested = if (useExtras) requestedConference else null
        lifecycleScope.launch { SplashLaunchTask(this@SplashActivity, guid, requested).initLaunch() }
    }

    /** A group handed over by the login screen: it becomes the active group and is opened. */
    fun handleGuid(guid: String, useExtras: Boolean) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                MKApp.instance.conferenceRepository.setActiveGroup(guid)
                MKApp.instance.initialize()
            }
            openGroup(guid, useExtras)
        }
    }

    /** The group of an accepted event code (already activated) is opened. */
    fun openWithCode(code: String, useExtras: Boolean) = openGroup(code, useExtras)

    /** A code from a link: it is put in the code field and sent. */
    fun openCode(code: String) {
        binding.editTextGuid.setText(code)
        lifecycleScope.launch { sendCode(code) }
    }

    /** The group needs a (new) code: the code entry comes back with the error. */
    fun showInputWithError(guid: String) {
        showCodeInput(this, null)
        binding.textInputLayoutGuid.error = getString(R.string.error_code_invalid)
    }

    /** The group could not be loaded: a connection error with a retry of the whole start. */
    fun splashShowError() {
        binding.progressBar.visibility = View.GONE
        AppUtils.showAlert(
            this,
            message = getString(R.string.error_connection),
            negativeText = getString(R.string.cancel),
            positiveText = getString(R.string.retry),
            onNegative = { finish() },
            onPositive = { recreate() },
            cancelable = false
        )
    }

    /** The group was fetched: its conference is looked up again among the stored ones. */
    fun finishRegistration(guid: String) {
        lifecycleScope.launch { initConf(this@SplashActivity, guid) }
    }

    /** The config was fetched (or not): the conference opens if it has one. */
    fun openMainScreen(conference: Conference, loggedIn: Boolean) {
        hideLoading()
        val configAvailable = MKApp.instance.getConferenceConfig(conference.slug)
            ?.configStore?.getPrefs()?.contains("configData") ?: false
        if (!configAvailable) {
            splashShowError()
        } else if (conference.securityMode != 0 && !loggedIn) {
            openLogin(this, conference)
        } else {
            startConference(conference, false)
        }
    }

    /**
     * Starts the conference; one that asks for login first has the signed-in user checked
     * against the server unless [userChecked].
     */
    fun startConference(conference: Conference, userChecked: Boolean) {
        this.conference = conference
        if (conference.securityMode != 0 && !userChecked && UserApi(this).isLoggedIn) {
            SplashLambda(1, this, conference).invoke()
        } else {
            navigateTo(conference, userChecked)
        }
    }

    /** Loads the conference's data and goes on to the main screen. */
    fun navigateTo(conference: Conference, userChecked: Boolean) {
        this.conference = conference
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch { SplashStartAppCoroutine(this@SplashActivity)() }
    }

    /** A conference with its config stored: activated and opened. */
    fun openConference(conference: Conference) {
        this.conference = conference
        handler.post(SplashStartTask(this, conference))
    }

    fun selectConference(conference: Conference, fromList: Boolean) = openConference(conference)

    /** The user agreed to register for the event: it opens on its registration module. */
    fun openEventRegistration(slug: String?) {
        intent.putExtra("action", "registration.VIEW")
        intent.putExtra("slug", slug)
        conference?.let { navigateTo(it, true) }
    }

    /** The login screen for the active group, without a conference. */
    fun openLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        finish()
    }

    /** The login screen for the conference with this slug. */
    fun openLogin(showBack: Boolean, slug: String?) {
        lifecycleScope.launch {
            val found = withContext(Dispatchers.IO) {
                MKApp.instance.conferenceRepository.getConferenceBySlug(slug)
            }
            startActivity(
                Intent(this@SplashActivity, LoginActivity::class.java)
                    .putExtra("showBack", showBack)
                    .putExtra("conference", found ?: conference)
            )
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            finish()
        }
    }

    suspend fun showLogin(group: ConferenceGroup) = app.ui.callbacks.showLogin(this, group)

    companion object {

        @JvmStatic
        fun binding(activity: SplashActivity): ActivitySplashBinding = activity.binding

        /** After a message: on to the event switcher. */
        @JvmStatic
        fun goNext(activity: SplashActivity) = showConferenceList(activity)

        @JvmStatic
        fun showConferenceList(activity: SplashActivity) {
            activity.startActivity(
                Intent(activity, EventSwitcherActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            activity.finish()
        }

        /** Shows the event code entry, with [code] in the field when given. */
        @JvmStatic
        fun showCodeInput(activity: SplashActivity, code: String?) {
            activity.hideLoading()
            with(activity.binding) {
                progressBar.visibility = View.GONE
                frameGuid.visibility = View.VISIBLE
                buttonCodeInfo.visibility = View.VISIBLE
                textInputLayoutGuid.error = null
                if (code != null) editTextGuid.setText(code)
                secondaryButton.setOnClickListener(SplashButtonListener(activity, 0))
                closeButton.setOnClickListener(SplashButtonListener(activity, 1))
            }
        }

        @JvmStatic
        fun showAccessDenied(activity: SplashActivity) {
            AppUtils.showAlert(
                activity,
                message = activity.getString(R.string.error_access_denied2),
                onPositive = { activity.lifecycleScope.launch { clearActiveConferenceCoroutine(activity) } },
                cancelable = false
            )
        }

        @JvmStatic
        fun onActiveConferenceCleared(activity: SplashActivity) = showConferenceList(activity)

        @JvmStatic
        fun showLoginScreen(activity: SplashActivity) {
            val current = activity.conference
            if (current != null) openLogin(activity, current) else activity.openLogin()
        }

        @JvmStatic
        fun showConnectionError(activity: SplashActivity) = activity.splashShowError()

        @JvmStatic
        fun showRegistrationRequired(activity: SplashActivity) {
            val message = activity.getString(R.string.register_account_to_event)
            AppUtils.showAlert(
                activity,
                message = message,
                onPositive = { SplashNextStep(activity, message)() },
                cancelable = false
            )
        }

        @JvmStatic
        fun showLoginRequired(activity: SplashActivity) {
            AppUtils.showAlert(
                activity,
                message = activity.getString(R.string.login_required_to_event),
                onPositive = { showLoginScreen(activity) },
                cancelable = false
            )
        }

        @JvmStatic
        fun onConferenceFound(activity: SplashActivity, conference: Conference) =
            loadConference(activity, conference)

        @JvmStatic
        fun onConferenceMissing(activity: SplashActivity) = showConferenceList(activity)

        @JvmStatic
        fun openConference(activity: SplashActivity, conference: Conference) =
            activity.openConference(conference)

        /** A conference without a stored config: activated, its config fetched, then opened. */
        @JvmStatic
        fun loadConference(activity: SplashActivity, conference: Conference) {
            prepareConference(activity, conference)
            activity.conference = conference
            activity.binding.progressBar.visibility = View.VISIBLE
            val loggedIn = UserApi(activity).isLoggedIn
            val config = MKApp.instance.appConfig
            if (config != null) {
                config.fetchConfig(SplashCallback2(activity, conference, loggedIn))
            } else {
                activity.splashShowError()
            }
        }

        /**
         * Makes the conference (and its group) the active one and shows its own splash image,
         * picked for the screen width.
         */
        @JvmStatic
        fun prepareConference(activity: SplashActivity, conference: Conference) {
            val app = MKApp.instance
            ConferenceRepository.activateGroup(activity, conference.groupGuid, conference)
            app.conferenceRepository.setActiveConference(conference.groupGuid, conference.slug)
            app.logManager.startSession(app.config.conferenceId)

            val metrics = activity.resources.displayMetrics
            val tall = metrics.heightPixels > metrics.widthPixels * 2
            val width = metrics.widthPixels
            val splash = when {
                tall && !AppUtils.isEmpty(conference.splash1242Tall) -> conference.splash1242Tall
                width <= 480 && !AppUtils.isEmpty(conference.splash480) -> conference.splash480
                width <= 640 && !AppUtils.isEmpty(conference.splash640) -> conference.splash640
                width <= 750 && !AppUtils.isEmpty(conference.splash750) -> conference.splash750
                else -> conference.splash1242
            }
            if (!AppUtils.isEmpty(splash)) {
                activity.splashDelay = 1500
                ImageLoader.loadImage(activity.binding.imageViewSplash, splash, centerCrop = true)
            }
        }

        /** The login screen for the conference; the splash closes. */
        @JvmStatic
        fun openLogin(activity: SplashActivity, conference: Conference) {
            activity.hideLoading()
            activity.startActivity(
                Intent(activity, LoginActivity::class.java).putExtra("conference", conference)
            )
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            activity.finish()
        }
    }
}
