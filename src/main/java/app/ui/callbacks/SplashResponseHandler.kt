/*
 * Routes the splash screen's account check for a conference. A JSONObject with a "user" field
 * opens the conference directly. Otherwise the user is asked whether to register for the event or
 * log in. Errors pick a login-required, registration-required or connection-error screen.
 */
package app.ui.callbacks

import app.model.Conference
import app.network.auth.ResultCallback
import app.conference.ApiClient.ApiResponse
import app.utils.AppUtils
import app.utils.showAlert
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.SplashActivity

class SplashResponseHandler(
    private val activity: SplashActivity,
    private val dataListener: Conference
) : ResultCallback<Any> {
    override fun onSuccess(o: Any) {
        val obj = o as JSONObject
        // A response carrying a "user" field counts as signed in and opens the conference.
        if (obj.has("user")) {
            activity.openConference(dataListener)
        } else {
            // An empty server message falls back to the local registration prompt.
            var message = AppUtils.optString(obj, "message")
            if (message.isEmpty()) {
                message = activity.getString(R.string.register_account_to_event)
            }
            // Yes opens event registration for the conference slug. No opens login with false for
            // the same slug.
            activity.showAlert(
                message = message,
                negativeText = activity.getString(R.string.no),
                positiveText = activity.getString(R.string.yes),
                onPositive = { activity.openEventRegistration(dataListener.slug) },
                onNegative = { activity.openLogin(false, dataListener.slug) }
            )
        }
    }

    override fun onError(error: ApiResponse) {
        // Only a 403 with a body is checked against securityMode, where 4 or 5 means login is
        // required. Any other failure, including a 403 without a body, shows the connection error.
        if (error.body != null && error.code == 403) {
            // Check if event requires login before showing registration required
            val status = dataListener.securityMode
            if (status == 4 || status == 5) {
                SplashActivity.showLoginRequired(activity)
            } else {
                SplashActivity.showRegistrationRequired(activity)
            }
        } else {
            SplashActivity.showConnectionError(activity)
        }
    }

}
