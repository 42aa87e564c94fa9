/*
 * Routes each scanned code to an action by its content, and the first matching check wins. Survey
 * tags open a survey from the local database or after a fetch. Web markers and http links open a
 * custom tab or the browser. Any other code goes to the server, but only for logged-in users. The
 * fragment also shows a camera-permission snackbar, keeps the survey fetch so onDestroy can cancel
 * it, and uses a main-thread handler to clear justScanned after a delay.
 */
package app.screens

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.qrscanner.QrScannerFragment as BaseScannerFragment
import app.conference.AppConfig
import app.conference.ConferenceSync
import app.conference.SurveySync
import app.model.Survey
import app.network.auth.UserApi
import app.ui.util.ClickActionListener
import app.utils.AppUtils
import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.internal.Ref
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.SurveyActivity

class QrScannerFragment : BaseScannerFragment() {
  var pendingRequest: okhttp3.Call? = null
  var snackbar: Snackbar? = null
  var chipView: Chip? = null
  /**
   * Bound to the main looper, so the delayed reset of justScanned runs on the UI thread.
   */
  val handler2 = Handler(Looper.getMainLooper())
  override fun broadcastCode(code: String) {
    if (code.contains("open_12")) {
      // The survey tag follows "open_12" and one separator character
      val surveyTag = code.substring(("open_12".length + 1 + code.indexOf("open_12")).coerceAtMost(code.length))
      val timeStart2 = System.currentTimeMillis()
      val conferenceDb = MKApp.instance!!.database
      val survey = Ref.ObjectRef<Survey?>()
      // A survey already in the database opens at once, and justScanned is cleared so scanning can
      // continue.
      survey.element = conferenceDb.getSurveyByTag(surveyTag)
      val cachedSurvey = survey.element
      if (cachedSurvey != null) {
        openSurvey(cachedSurvey.id)
        this.justScanned = false
        return
      }
      // Otherwise surveys are fetched. The callback gets the Ref, the database, the tag and the
      // start time, and the returned call is stored so onDestroy can cancel it.
      pendingRequest = SurveySync(this.activity).fetchSurveys(HotelDetailsCallback(this, survey, conferenceDb, surveyTag, timeStart2))
      return
    }
    if (code.contains("open_inappweb_")) {
      val appSettings = getAppSettings()
      val color = appSettings?.primaryColor ?: -16777216
      // replace removes every occurrence of the prefix, not only a leading one.
      AppUtils.openCustomTab(this, color, code.replace("open_inappweb_", ""))
      return
    }
    if (code.contains("open_web_")) {
      AppUtils.openBrowser(this, code.replace("open_web_", ""))
      return
    }
    // Unlike the checks above, this one matches only at the start of the code.
    if (code.startsWith("http")) {
      val appSettings = getAppSettings()
      val color = appSettings?.primaryColor ?: -16777216
      AppUtils.openCustomTab(this, color, code)
      return
    }
    // Login is required only for sending the code to the server. When logged out, the scan lock is
    // released about 1.5 seconds from now.
    if (!(UserApi(this.activity).isLoggedIn)) {
      resetDebounce(System.currentTimeMillis())
      val string = getString(R.string.alert_chat_must_be_login)
      AppUtils.showMessage(this, string)
      return
    }
    val t2 = System.currentTimeMillis()
    // The send start time is handed to the result callback along with the fragment.
    ConferenceSync(this.requireActivity()).sendQrCode(code, QrResultCallback(this, t2))
  }

  override fun onPermissionGranted() {
    snackbar?.dismiss()
  }

  /**
   * Shows the snackbar only when none exists yet, an activity is attached and camera permission is
   * missing. It also requires API below 23 or no permission rationale to show. Its action opens
   * this app's details settings, where the permission can be granted by hand.
   */
  fun showCameraPermissionSnackbar() {
    if (snackbar == null) {
      if (activity != null && !AppUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
        val activity2 = this.requireActivity()
        if (Build.VERSION.SDK_INT < 23 || !(activity2.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))) {
          val string = getString(R.string.alert_camera_permission_required)
          val string2 = getString(R.string.show)
          val rootView = this.view
          // Without a root view no snackbar is made, and the show call below does nothing.
          snackbar = if (rootView == null) null else Snackbar.make(rootView, string, -1).apply {
            setActionTextColor(-1)
            setAction(string2, ClickActionListener {
              startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:pl.mkonferencja.mowievents")))
              // Cleared so that a later onResume can build and show the snackbar again.
              snackbar = null
            })
            duration = -2
            setBackgroundTint(ContextCompat.getColor(activity2, R.color.red))
          }
          snackbar?.show()
          return
        }
      }
    }
  }

  fun getAppSettings(): AppConfig? {
    return MKApp.instance!!.appConfig
  }

  /**
   * Clears any pending reset, then re-enables scanning 1500 ms after startTime. A start 400 ms ago
   * waits 1100 ms. A start 2000 ms ago would give -500, which is clamped to 0.
   */
  fun resetDebounce(startTime: Long) {
    handler2.removeCallbacksAndMessages(null as Any?)
    var remainingTime = 1500 - (System.currentTimeMillis() - startTime)
    if (remainingTime < 0) {
      remainingTime = 0L
    }
    handler2.postDelayed({ this.justScanned = false }, remainingTime)
  }

  fun openSurvey(surveyId: Int) {
    activity?.let { it1 ->
      startActivity(Intent(it1, SurveyActivity::class.java).apply {
        putExtra("surveyId", surveyId)
      })
      it1.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_qr_scanner, container, false)
  }

  /**
   * Cancels the stored survey fetch when the fragment is destroyed and dismisses any visible
   * snackbar.
   */
  override fun onDestroy() {
    super.onDestroy()
    pendingRequest?.cancel()
    pendingRequest = null
    snackbar?.dismiss()
  }

  /**
   * Checked again on resume so the snackbar can appear after the user returns from settings.
   */
  override fun onResume() {
    super.onResume()
    showCameraPermissionSnackbar()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    this.chipView = view.findViewById<Chip>(R.id.chip)
    showCameraPermissionSnackbar()
  }

  companion object {
  }
}
