/*
 * Handles the reset-password dialog's submit on the login screen. It builds a JSON body holding
 * the account identifier, the new password, the token and the current guid, then posts it to the
 * reset-password endpoint and reports the result as an alert. The callback is wrapped in a
 * ResultCallbackHolder for the enqueued call. Progress is shown before sending and dismissed in
 * both callback branches.
 */
package app.ui.callbacks

import app.conference.ConferenceRepository
import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import app.conference.network.ResultCallbackHolder
import app.network.auth.UserApi
import app.dialogs.ResetPasswordDialog
import app.utils.showAlert
import org.json.JSONException
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.LoginActivity

class PasswordResetListener(
    private val activity: LoginActivity,
    private val loginType: Int,
    private val accountId: String
) : ResetPasswordDialog.ResetPasswordListener {

    override fun onSubmit(password: String, passwordConfirmation: String, token: String) {
        this.activity.showProgress(activity.getString(R.string.sending))
        val userApi = UserApi(activity.applicationContext)
        val resultCallback = object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                activity.dismissProgress()
                activity.showAlert(activity.getString(R.string.password_changed))
            }

            override fun onError(apiResponse: ApiResponse) {
                activity.dismissProgress()
                var msg = activity.getString(R.string.error)
                // Conditions are checked in order, so a code of 0 shows the connection message
                // even if error codes are present; a response matching none of them keeps the
                // generic error.
                when {
                    apiResponse.code == 0 -> msg = activity.getString(R.string.error_connection)
                    apiResponse.hasErrorCode(994) -> msg =
                        activity.getString(R.string.error_code_invalid)
                    apiResponse.hasErrorCode(993) -> msg =
                        activity.getString(R.string.error_password_reset_blocked)
                }
                activity.showAlert(msg)
            }
        }

        val jsonObject = JSONObject()
        try {
            // A loginType of 0 sends accountId as email; any other value sends it as phone.
            if (loginType == 0) jsonObject.put("email", accountId)
            else jsonObject.put("phone", accountId)
            jsonObject.put("new", password)
            jsonObject.put("token", token)
            jsonObject.put("guid", ConferenceRepository.getCurrentGuid())
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
        }

        val call =
            userApi.postJson(
                MKApp.instance!!.config.baseUrl + "/api/1/reset-password.json" + userApi.buildQueryParams(),
                jsonObject
            )
        call.enqueue(ResultCallbackHolder(userApi, resultCallback))

    }
}
