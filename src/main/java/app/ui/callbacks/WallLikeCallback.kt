package app.ui.callbacks

import android.view.View
import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.WallMessageActivity

/**
 * Result of a like: re-enables the like button and reloads the post; an error whose body
 * contains "1014" shows the configuration's message.
 */
class WallLikeCallback(private val activity: WallMessageActivity,
    private val sendButton: View?) : ResultCallback<JSONObject?> {
    override fun onSuccess(result: JSONObject?) {
        activity.resultChanged = true
        sendButton?.setEnabled(true)
        activity.fetchWallMessage()
    }

    override fun onError(error: ApiClient.ApiResponse) {
        // The button is re-enabled before any body check, so every error leaves it usable.
        sendButton?.setEnabled(true)
        // Errors without a JSON body show nothing.
        val body = error.body?.toString() ?: return
        if (!body.contains("1014")) return
        // A missing configuration shows an empty message.
        val message = activity.appConfig?.buildCurfewMessage(activity.applicationContext, 1) ?: ""
        AppUtils.showMessage(activity, message)
    }
}
