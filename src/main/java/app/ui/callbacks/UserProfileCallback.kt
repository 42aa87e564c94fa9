/*
 * Handles a profile update for the user screen. Success goes on to send profile completion actions
 * with a refresh callback that holds this object, and error dismisses progress and shows a
 * message.
 */
package app.ui.callbacks

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.UserActivity

class UserProfileCallback(
    val activity: UserActivity,
    private val service: UserApi
) : ResultCallback<JSONObject> {
    override fun onSuccess(data: JSONObject) {
        service.sendProfileCompletionActions(UserRefreshCallback(this))
    }

    override fun onError(error: ApiResponse) {
        activity.dismissProgress()
        // A body containing both "nick" and "953" means the nickname is taken; the return leaves
        // onError so the connection message is skipped.
        error.body?.takeIf { it.toString().contains("nick") && it.toString().contains("953") }
            ?.also {
                AppUtils.showMessage(activity, activity.getString(R.string.error_nick_used))
                return
            }
        AppUtils.showMessage(activity, activity.getString(R.string.error_connection))
    }
}
