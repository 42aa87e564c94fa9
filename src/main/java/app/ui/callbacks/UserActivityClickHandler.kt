/*
 * Click action that makes the user's profile non-public. It shows progress, then asks UserApi to
 * set the public status to false, and both outcomes dismiss the progress. Success hides the
 * hide-profile button, shows a confirmation and sends a local broadcast so other parts of the app
 * can react. Failure shows the generic error when there is a body, and the connection error
 * otherwise.
 */
package app.ui.callbacks

import android.content.Intent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.conference.ApiClient.ApiResponse
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.UserActivity

class UserActivityClickHandler(private val activity: UserActivity) : ()->Unit {

    override fun invoke() {
        activity.showProgressById(R.string.in_progress)
        // Each click builds a new UserApi from the application context, and the anonymous callback
        // holds the activity for as long as the request runs.
        UserApi(activity.applicationContext).changePublicStatus(false, object : ResultCallback<JSONObject?> {
            override fun onSuccess(response: JSONObject?) {
                activity.dismissProgress()
                activity.binding.buttonHideProfile.visibility = View.GONE
                AppUtils.showMessage(activity, activity.getString(R.string.alert_user_data_changed))
                // LocalBroadcastManager delivers this intent only to receivers registered in this
                // app's process.
                LocalBroadcastManager.getInstance(activity.applicationContext).sendBroadcast(Intent("ACTION_PROFILE_STATUS_CHANGED"))
            }

            override fun onError(error: ApiResponse) {
                activity.dismissProgress()
                if (error.body != null) {
                    AppUtils.showAlert(activity, activity.getString(R.string.error))
                } else {
                    AppUtils.showAlert(activity, activity.getString(R.string.error_connection))
                }
            }
        })
    }
}
