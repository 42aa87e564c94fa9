package app.ui.callbacks

import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.WallMessageActivity

class WallMessageCallback(private val activity: WallMessageActivity) : ResultCallback<Any?> {
    override fun onSuccess(data: Any?) {
        val jsonData = data as JSONObject?
        activity.dismissProgress()
        // Progress is dismissed before the activity is told the message was sent.
        activity.onMessageSent()
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.dismissProgress()
        // A missing error body means a connection error. Any body, whatever its content, gets the
        // generic error.
        if (error.errorBody == null) {
            AppUtils.showAlert(activity, activity.getString(R.string.error_connection))
        } else {
            AppUtils.showAlert(activity, activity.getString(R.string.error))
        }
    }
}
