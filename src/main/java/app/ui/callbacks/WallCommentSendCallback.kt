/*
 * Finishes a wall comment send: both outcomes clear the sending flag and bring back the send
 * button in place of the progress bar; success clears the input and reloads the wall, failure
 * picks an error message from the response.
 */
package app.ui.callbacks

import android.view.View
import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.WallMessageActivity

class WallCommentSendCallback(private val activity: WallMessageActivity) : ResultCallback<JSONObject?> {
    override fun onSuccess(data: JSONObject?) {
        activity.sending = false
        activity.binding.imageButtonWallSend.setEnabled(true)
        activity.binding.imageButtonWallSend.setVisibility(View.VISIBLE)
        activity.binding.progressBarSend.setVisibility(View.INVISIBLE)
        activity.binding.editTextWallMessage.setText(null)
        // Both flags are set before loadData() so they are already in place when the reload
        // starts.
        activity.refreshPending = true
        activity.scrollRequested = true
        activity.loadData()
    }
    override fun onError(error: ApiClient.ApiResponse) {
        activity.sending = false
        activity.binding.imageButtonWallSend.setEnabled(true)
        activity.binding.imageButtonWallSend.setVisibility(View.VISIBLE)
        activity.binding.progressBarSend.setVisibility(View.INVISIBLE)
        val json = error.body
        if (json == null) {
            val msg = activity.getString(R.string.error_connection)
            AppUtils.showError(activity, msg)
        } else {
            // Codes are matched as substrings of the whole body text, in this order, so the first
            // match wins: a body holding both 1014 and 922 shows the curfew message.
            val str = json.toString()
            if (str.contains("1014")) {
                val conf = activity.getAppConfig()
                // With no app config the curfew message falls back to an empty string, which is
                // still shown.
                val curfewMsg = conf?.buildCurfewMessage(activity.getApplicationContext(), 1) ?: ""
                AppUtils.showError(activity, curfewMsg)
            } else if (str.contains("952")) {
                val msg = activity.getString(R.string.error_connection)
                AppUtils.showError(activity, msg)
            } else if (str.contains("1008")) {
                val msg = activity.getString(R.string.error_user_private)
                AppUtils.showError(activity, msg)
            } else if (str.contains("922")) {
                val msg = activity.getString(R.string.error_wall_message_deleted)
                AppUtils.showError(activity, msg)
            } else {
                val msg = activity.getString(R.string.error)
                AppUtils.showError(activity, msg)
            }
        }
    }
}
