/*
 * Handles the startup request for a conference session. Success navigates to the given session,
 * which must not be null. Errors choose between the access-denied screen, the login screen and a
 * connection error.
 */
package app.ui.callbacks

import app.network.auth.ResultCallback
import app.conference.ApiClient.ApiResponse
import app.model.Conference
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.SplashActivity

class SplashSuccessCallback(private val activity: SplashActivity, private val session: Conference?) : ResultCallback<JSONObject> {

    override fun onSuccess(response: JSONObject?) {
        activity.hideLoading()
        activity.navigateTo(session!!, false)
    }

    override fun onError(error: ApiResponse) {
        activity.hideLoading()

        // Only a 403 that carries a body counts as a refusal. Security modes 4 and 5 go to the
        // login screen and other modes to access denied. Any other failure, such as a 500, shows
        // the connection error.
        if (error.body != null && error.code == 403) {
            if (session!!.securityMode != 4 && session.securityMode != 5) {
                SplashActivity.showAccessDenied(activity)
            } else {
                SplashActivity.showLoginScreen(activity)
            }
        } else {
            SplashActivity.showConnectionError(activity)
        }
    }
}
