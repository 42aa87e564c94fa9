/*
 * Reacts to the result of deleting a comment on a wall post. Success dismisses the progress and
 * reloads the post through fetchWallMessage. Failure dismisses the progress and shows an alert.
 */
package app.ui.callbacks

import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.WallMessageActivity

class WallCommentDeleteCallback(private val activity: WallMessageActivity) : ResultCallback<JSONObject?> {
    override fun onSuccess(data: JSONObject?) {
        val jsonData = data as JSONObject?
        activity.dismissProgress()
        // Progress is dismissed before the post and its comments are fetched again.
        activity.fetchWallMessage()
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.dismissProgress()
        // A missing error body is shown as a connection error; any body with content gets the
        // generic error message.
        if (error.errorBody == null) {
            AppUtils.showAlert(activity, activity.getString(R.string.error_connection))
        } else {
            AppUtils.showAlert(activity, activity.getString(R.string.error))
        }
    }
}
