/*
 * Serves as a shared base screen: it themes the window from the app config, shows a blinking
 * overlay while a local broadcast reports the connection lost, and runs an in-app update check on
 * each resume. onCreate registers the connection receiver and the update listener, and onDestroy
 * unregisters them. onResume and onPause add and remove the overlay. Subclasses override
 * getDataFromDb, which loadData starts after cancelling the previous job, and use showFragment,
 * showProgress and dismissProgress for the container fragment and a single progress dialog. The
 * update check chooses a flow type by comparing the conference's required version with a built-in
 * version string and by the store's staleness days.
 */
package app.base

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.conference.AppConfig
import app.conference.applyStoredLocale
import app.utils.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.BannerActivity
import pl.elnobex.mkonferencja.activities.SplashActivity

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {
    /**
     * Finishes this activity on up navigation before the default handling runs.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    /**
     * Shared by every BaseActivity instance: resumed is set on resume and cleared on pause, and
     * isConnectionLost holds the last status broadcast, so a screen opened later still shows the
     * overlay from onResume.
     */
    companion object {
        var resumed: Boolean = false
        var isConnectionLost = false
    }

    /**
     * Splits a dotted version into integers, one entry per part; if a part is not a number,
     * parsing stops there and that part and later ones stay 0, e.g. "1.2a.3" gives [1, 0, 0].
     */
    private fun parseVersion(s: String): IntArray {
        val split = s.split(".")
        val result = IntArray(split.size)
        try {
            for (i in split.indices) {
                result[i] = split[i].toInt()
            }
        } catch (_: Exception) {
        }
        return result
    }

    /**
     * Request code for most update flows started here; onActivityResult re-runs the check only for
     * this code, so the once-per-version offer, which uses a different code, does not trigger a
     * re-check.
     */
    private val RC_UPDATE: Int = 100011

    /**
     * Receives local EVENT_CONNECTION broadcasts; a missing status extra counts as connected. The
     * overlay is only updated while resumed, and onResume applies the stored flag anyway.
     */
    private val connectionBroadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            isConnectionLost = !intent.getBooleanExtra("status", true)
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                updateFloatingWidget()
            }
        }
    }
    /**
     * Created in onCreate and null before that; every use is null-checked, so a check started
     * earlier does nothing.
     */
    var appUpdateManager: AppUpdateManager? = null
    /**
     * Registered in onCreate and unregistered in onDestroy; the snackbar's restart action calls
     * completeUpdate through CompleteUpdateClickListener.
     */
    private val listener =
        InstallStateUpdatedListener { state: InstallState ->
            // 11: update downloaded, offer a restart
            if (state.installStatus() == 11) {
                val view: View = window.decorView
                Snackbar.make(view.rootView, getString(R.string.update_downloaded), -2).setAction(
                    getString(R.string.restart),
                    CompleteUpdateClickListener(this)
                ).show()
            }
        }
    /**
     * Overlay view held by the window manager while the connection is lost; non-null means it is
     * currently added, and the code resets it to null whenever it removes the view.
     */
    private var floatingWidgetView: View? = null

    /**
     * Launched on the lifecycle scope, so it is cancelled with the activity. Splash and banner
     * screens skip the check. The conference group is read on the IO dispatcher, then the store
     * result is handled on the main thread.
     */
    fun checkAppUpdate(): Job = lifecycleScope.launch {
        if (this@BaseActivity.javaClass == SplashActivity::class.java || this@BaseActivity.javaClass == BannerActivity::class.java) {
            return@launch
        }
        // Becomes true only when both versions have the same number of parts and, at the first
        // differing part, the current one is lower, e.g. current [1, 23, 16] against required
        // 1.24.0 stops at index 1 with 23 < 24; different part counts never force.
        var forceUpdate = false
        val conference = withContext(Dispatchers.IO) { MKApp.instance!!.conferenceRepository.getCurrentGroup() }
        val androidVersion = conference?.androidVersionRequired
        if (!TextUtils.isEmpty(androidVersion)) {
            val currentVersion = parseVersion("1.23.16")
            val minVersion = parseVersion(androidVersion!!)
            if (minVersion.isNotEmpty() && currentVersion.size == minVersion.size) {
                for (i in currentVersion.indices) {
                    if (currentVersion[i] < minVersion[i]) {
                        forceUpdate = true
                        break
                    } else if (currentVersion[i] > minVersion[i]) {
                        break
                    }
                }
            }
        }
        // The update info arrives asynchronously; a forced update always starts flow type 1, and
        // otherwise the choice depends on availability, staleness in days and whether type 0 is
        // allowed. Any exception from starting a flow is swallowed.
        withContext(Dispatchers.Main) {
            appUpdateManager?.appUpdateInfo
                ?.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
                    val updateAvailability = appUpdateInfo.updateAvailability()
                    if (updateAvailability == 3) {
                        if (forceUpdate) {
                            try {
                                appUpdateManager?.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    1,
                                    this@BaseActivity,
                                    RC_UPDATE
                                )
                            } catch (_: Exception) {
                            }
                            return@addOnSuccessListener
                        }
                        // With availability 3 and no forced update, type 0 is used when staleness
                        // is unknown or under 5 days, or when type 0 is not allowed; e.g. 7 stale
                        // days with type 0 allowed falls through to type 1.
                        val staleness = appUpdateInfo.clientVersionStalenessDays()
                        if (staleness == null || staleness < 5 || !appUpdateInfo.isUpdateTypeAllowed(0)) {
                            try {
                                appUpdateManager?.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    0,
                                    this@BaseActivity,
                                    RC_UPDATE
                                )
                            } catch (_: Exception) {
                            }
                            return@addOnSuccessListener
                        }
                        try {
                            appUpdateManager?.startUpdateFlowForResult(
                                appUpdateInfo,
                                1,
                                this@BaseActivity,
                                RC_UPDATE
                            )
                        } catch (_: Exception) {
                        }
                    } else if (forceUpdate) {
                        try {
                            appUpdateManager?.startUpdateFlowForResult(
                                appUpdateInfo,
                                1,
                                this@BaseActivity,
                                RC_UPDATE
                            )
                        } catch (_: Exception) {
                        }
                    } else {
                        // For availability 2, 5 or more stale days with type 0 allowed starts type
                        // 1 on every check; fewer or unknown days lead to the once-per-version
                        // branch below.
                        val staleness = appUpdateInfo.clientVersionStalenessDays()
                        if ((appUpdateInfo.updateAvailability() == 2) && staleness != null && staleness >= 5 && appUpdateInfo.isUpdateTypeAllowed(
                                0
                            )
                        ) {
                            try {
                                appUpdateManager?.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    1,
                                    this@BaseActivity,
                                    RC_UPDATE
                                )
                            } catch (_: Exception) {
                            }
                        } else if ((appUpdateInfo.updateAvailability() == 2) && appUpdateInfo.isUpdateTypeAllowed(
                                0
                            )
                        ) {
                            // Offer a flexible update only once per available version
                            val pref = getSharedPreferences("app", 0)
                            // Saves the offered version code before starting the flow, so a
                            // version is offered once even if starting fails; e.g. stored 0 and
                            // available 42 offers it and saves 42, and a later check with 42 skips
                            // it.
                            if (pref.getInt("v", 0) < appUpdateInfo.availableVersionCode()) {
                                val edit = pref.edit()
                                edit.putInt("v", appUpdateInfo.availableVersionCode())
                                edit.apply()
                                try {
                                    appUpdateManager?.startUpdateFlowForResult(
                                        appUpdateInfo,
                                        0,
                                        this@BaseActivity,
                                        1000231
                                    )
                                } catch (_: Exception) {
                                }
                            }
                        }
                    }
                }
        }
    }


    /**
     * Read on each access from the application singleton, which must already be set; the config
     * itself may be null, and callers here then keep their defaults.
     */
    val appConfig: AppConfig?
        get() = MKApp.instance!!.appConfig

    /**
     * Exposes the same value under the JVM name currentAppConfig so it does not clash with the
     * property's generated getter.
     */
    @JvmName("currentAppConfig")
    fun getAppConfig(): AppConfig? = appConfig

    /**
     * Does nothing here; subclasses override it to load data and return the launched job, which
     * loadData keeps so it can cancel it.
     */
    open fun getDataFromDb(): Job = lifecycleScope.launch {
    }

    /**
     * Falls back to "UTC" when the config or its timezone is null.
     */
    fun getTimeZone(): String {
        var timeZone = "UTC"
        val appConfig = appConfig
        if (appConfig != null) {
            val timezone = appConfig.timezone
            if (timezone != null) {
                timeZone = timezone
            }
        }
        return timeZone
    }


    /**
     * Can be called with no dialog shown; any exception from dismiss is swallowed.
     */
    fun dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }
            progressDialog = null
        } catch (_: Exception) {
        }
    }

    fun hideProgress() = dismissProgress()

    fun hideLoading() = dismissProgress()

    /**
     * Job from the last getDataFromDb call; loadData cancels it first, so a load still running is
     * stopped before a new one starts.
     */
    private var dateJob: Job? = null
    fun loadData() {
        // Measures only how long launching the job takes, since getDataFromDb returns once the
        // coroutine is launched; the threshold of 2000000 ns is 2 ms.
        val start = System.nanoTime()
        dateJob?.cancel()
        dateJob = getDataFromDb()
        val duration = System.nanoTime() - start
        val threshold = 2000000L
        if (duration > threshold) {
            "GET DATA " + javaClass.getSimpleName() + " " + duration / 1000000 + "ms " + duration + "ns"
        }
    }

    /**
     * Null fragments are ignored. Replaces whatever is in R.id.container, tagged with the
     * fragment's simple class name, without adding to the back stack; right uses the slide_in_left
     * pair and takes precedence over left. If the transaction throws, every back stack entry
     * counted beforehand is popped.
     */
    fun showFragment(fragment: Fragment?, left: Boolean = false, right: Boolean = false) {
        if (fragment != null) {
            val fragmentManager = supportFragmentManager
            try {
                val fragmentTransaction = fragmentManager.beginTransaction()
                if (right) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, 0, 0)
                } else if (left) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, 0, 0)
                }
                fragmentTransaction.replace(R.id.container, fragment, fragment.javaClass.simpleName)
                fragmentTransaction.commit()
            } catch (e: Exception) {
                e.printStackTrace()
                val count = fragmentManager.backStackEntryCount
                for (i in 0 until count) {
                    fragmentManager.popBackStack()
                }
            }
        }
    }

    /**
     * Opens a zoomus join link with the meeting number, password and, when given, the user name.
     * If nothing handles the link, a non-cancelable alert offers to install the app from the
     * Google Play store app, falling back to opening the same https page with any handler.
     */
    fun openZoomMeeting(meetingId: String, password: String, name: String?) {
        val openUri = if ((name != null)) {
            Uri.parse("zoomus://zoom.us/join?confno=$meetingId&pwd=$password&uname=$name")
        } else {
            Uri.parse("zoomus://zoom.us/join?confno=$meetingId&pwd=$password")
        }
        val intent = Intent(Intent.ACTION_VIEW, openUri)
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            val message = getString(R.string.zoom_required)
            val cancel = getString(R.string.cancel)
            val install = getString(R.string.common_google_play_services_install_button)
            AppUtils.showAlert(
                this,
                null,
                message,
                cancel,
                install,
                null,
                {
                    // Open the Zoom page in Google Play, falling back to the browser
                    val i = Intent("android.intent.action.VIEW")
                    val data = "https://play.google.com/store/apps/details?id=" + "us.zoom.videomeetings"
                    i.setData(Uri.parse(data))
                    i.setPackage("com.android.vending")
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        startActivity(i)
                    } catch (e: Exception) {
                        try {
                            val intent = Intent(
                                Intent.ACTION_VIEW, Uri.parse(data)
                            )
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        } catch (_: Exception) {
                        }
                    }
                },
                cancelable = false
            )
        }
    }


    /**
     * Unregisters the update listener and the local receiver, removes every attached fragment and
     * dismisses the progress dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        appUpdateManager?.unregisterListener(listener)
        val fragmentTransaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()
        var i: Int = 0
        val l: Int = supportFragmentManager.fragments.size
        while (i < l) {
            fragmentTransaction.remove(supportFragmentManager.fragments[i])
            i += 1
        }
        // The state is already saved by the time onDestroy runs, so a plain commit would throw
        // IllegalStateException here.
        fragmentTransaction.commitAllowingStateLoss()

        dismissProgress()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionBroadcast)
    }

    /**
     * Sets the shared resumed flag, brings the overlay in line with the connection flag and
     * re-runs the update check on every resume.
     */
    override fun onResume() {
        super.onResume()
        resumed = true
        updateFloatingWidget()
        checkAppUpdate()
    }

    /**
     * Removes the overlay once the connection is back, or adds it once it is lost; when the view
     * already matches the flag nothing changes. Adding also starts the app's connection check.
     */
    private fun updateFloatingWidget() {
        if (!isConnectionLost && floatingWidgetView != null) {
            windowManager.removeView(floatingWidgetView)
            floatingWidgetView = null
        } else if ((isConnectionLost && floatingWidgetView == null)) {
            val mkApp = MKApp.instance!!
            mkApp.startConnectionCheck(10)

            floatingWidgetView = LayoutInflater.from(
                this
            ).inflate(R.layout.layout_floating_widget, null)
            val layoutFlag: Int
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION
            // Not focusable and not touchable, so the overlay never blocks input
            val layoutParams: WindowManager.LayoutParams =
                WindowManager.LayoutParams(
                    -2,
                    -2,
                    0,
                    0,
                    layoutFlag,
                    24,
                    -3
                )
            layoutParams.gravity = 8388659

            windowManager.addView(floatingWidgetView, layoutParams)
            // Fades the overlay between full and zero opacity over 1 s, reversing without end
            // until the view is removed.
            val anim =
                ObjectAnimator.ofFloat(floatingWidgetView, View.ALPHA, 1f, 0f)
            anim.duration = 1000
            anim.repeatCount = ObjectAnimator.INFINITE
            anim.repeatMode = ObjectAnimator.REVERSE
            anim.start()
        }
    }

    /**
     * Applies the stored locale before the superclass creates anything, then colours the status
     * bar and action bar from the config when one exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        applyStoredLocale(this)
        super.onCreate(savedInstanceState)
        val appConfig = appConfig
        if (appConfig != null) {
            window.statusBarColor = appConfig.primaryDarkColor
            supportActionBar?.setBackgroundDrawable(ColorDrawable(appConfig.primaryColor))
        }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(connectionBroadcast, IntentFilter("EVENT_CONNECTION"))

        // Created here, so the checkAppUpdate call in onResume, which follows onCreate, finds the
        // manager and its listener ready.
        appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager?.registerListener(listener)
    }

    /**
     * Only one dialog is tracked: showProgress dismisses the previous one before creating a new
     * non-cancelable one.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Clears the resumed flag and removes the overlay if it is attached; onResume adds it again
     * while the connection is still lost.
     */
    override fun onPause() {
        super.onPause()
        resumed = false
        val manager =
            getSystemService(WINDOW_SERVICE) as WindowManager
        if ((floatingWidgetView != null) && floatingWidgetView!!.isAttachedToWindow) {
            manager.removeView(floatingWidgetView)
            floatingWidgetView = null
        }
    }


    fun showProgressById(@StringRes resId: Int) {
        showProgress(getString(resId))
    }

    /**
     * Errors while creating or showing the dialog, such as showing after state is saved, are
     * swallowed and leave no dialog.
     */
    fun showProgress(message: String) {
        dismissProgress()
        try {
            progressDialog = ProgressDialog.newInstance(message).apply { isCancelable = false }
            progressDialog?.show(supportFragmentManager, "Dialog")
        } catch (_: Exception) {
        }
    }

    /**
     * When a flow started with RC_UPDATE ends with any result other than OK, the update check runs
     * again, so a cancelled forced update is offered anew.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_UPDATE && resultCode != RESULT_OK) {
            if (requestCode == RC_UPDATE) {
                checkAppUpdate()
            }
        }
    }
}
