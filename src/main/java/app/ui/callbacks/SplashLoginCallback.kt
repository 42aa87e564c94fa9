/*
 * Handles the login result during startup. Success opens the activity's conference, which must
 * already be set. Errors hide the loading view, show an alert chosen by a code in the body, and
 * then return to the login screen.
 */
package app.ui.callbacks

import app.network.auth.ResultCallback
import app.conference.ApiClient.ApiResponse
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.SplashActivity

class SplashLoginCallback(private val activity: SplashActivity) : ResultCallback<Any> {

    override fun onSuccess(response: Any?) {
        SplashActivity.openConference(activity, activity.conference!!)
    }

    override fun onError(error: ApiResponse) {
        activity.hideLoading()
        val text = error.body?.toString()
        // 1009 is checked before 1018. A body with neither code, or no body at all, gets the
        // connection error.
        if (text?.contains("1009") == true) {
            AppUtils.showAlert(activity, activity.getString(R.string.error_access_denied))
        } else if (text?.contains("1018") == true) {
            AppUtils.showAlert(activity, activity.getString(R.string.error_incorrect_code))
        } else {
            AppUtils.showAlert(activity, activity.getString(R.string.error_connection))
        }
        // This runs after whichever alert was shown, so the login form comes back after every
        // failure.
        SplashActivity.showLoginScreen(activity)
    }
}
