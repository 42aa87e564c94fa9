/*
 * Receives the outcome of a login request. Success moves on to loading groups. Failure shows an
 * alert, with the connection-error text when the code is 0 and a generic error otherwise.
 */
package app.ui.callbacks

import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.LoginActivity

class LoginRequestCallback(private val activity: LoginActivity) : ResultCallback<JSONObject?> {
        override fun onSuccess(response: JSONObject?) {
            LoginActivity.fetchGroups(activity)
        }

        override fun onError(error: ApiClient.ApiResponse) {
            var errorMsg = activity.getString(R.string.error)
            if (error.code == 0)
                errorMsg = activity.getString(R.string.error_connection)
            AppUtils.showAlert(activity, errorMsg)
        }
    }
