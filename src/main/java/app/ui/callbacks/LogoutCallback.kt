/*
 * Finishes a logout started by UserLogoutAction. When the device unregister request succeeds, it
 * dismisses progress and calls logout(0) on the same UserApi. On failure, logout is not called and
 * a connection error is shown.
 */
package app.ui.callbacks

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R

class LogoutCallback(
    private val logoutAction: UserLogoutAction,
    private val request: UserApi
) : ResultCallback<JSONObject?> {

    override fun onSuccess(result: JSONObject?) {
        logoutAction.activity.dismissProgress()
        request.logout(0)
    }
    override fun onError(error: ApiResponse) {
        logoutAction.activity.dismissProgress()
        AppUtils.showMessage(
            logoutAction.activity,
            logoutAction.activity.getString(R.string.error_connection)
        )
    }
}
