/*
 * Ends the login registration request. Success hides the progress indicator and starts the app. An
 * error only hides the progress and shows no message.
 */
package app.ui.callbacks

import app.conference.ApiClient
import app.network.auth.ResultCallback
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.LoginActivity

class LoginRegisterCallback(private val activity: LoginActivity) : ResultCallback<JSONObject?> {

    override fun onSuccess(result: JSONObject?) {
        val jsonObject = result as JSONObject
        activity.dismissProgress()
        activity.startApp()
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.dismissProgress()
    }
}
