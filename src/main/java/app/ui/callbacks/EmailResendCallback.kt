/*
 * Shows the result of an email resend request on the login screen: a confirmation on success, or
 * one error string chosen from the failed response.
 */
package app.ui.callbacks

import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.LoginActivity

class EmailResendCallback(private val activity: LoginActivity) : ResultCallback<JSONObject?> {
    override fun onSuccess(data: JSONObject?) {
        AppUtils.showMessage(activity, activity.getString(R.string.email_resend))
    }
    override fun onError(error: ApiClient.ApiResponse) {
        var errorMsg = activity.getString(R.string.error)

        // Code 0 wins and selects the connection error; otherwise 921 and 991 pick their own
        // strings, and any other failure keeps the generic one.
        if (error.code == 0) errorMsg = activity.getString(R.string.error_connection)
        else if (error.hasErrorCode(921)) errorMsg = activity.getString(R.string.email_resend_error)
        else if (error.hasErrorCode(991)) errorMsg = activity.getString(R.string.email_account_is_active)

        AppUtils.showError(activity, errorMsg)
    }
}
