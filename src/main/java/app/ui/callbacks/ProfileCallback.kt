/*
 * After a profile request, dismisses progress and reloads the profile screen, the same way on
 * success and on failure.
 */
package app.ui.callbacks

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.ProfileActivity

class ProfileCallback(private val activity: ProfileActivity) : ResultCallback<JSONObject> {
    override fun onSuccess(data: JSONObject?) {
        activity.dismissProgress()
        ProfileActivity.reloadProfile(activity)
    }

    override fun onError(error: ApiResponse) {
        activity.dismissProgress()
        ProfileActivity.reloadProfile(activity)
    }
}
