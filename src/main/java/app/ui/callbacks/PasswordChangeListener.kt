/*
 * Handles the change-password dialog's result on the user screen. It checks the new password
 * locally, sends the change request using the login from the screen's login field, and turns the
 * outcome into a toast or an alert. A progress indicator is shown before the request and dismissed
 * in both callbacks.
 */
package app.ui.callbacks

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.dialogs.ChangePasswordDialog
import app.utils.isValidPassword
import app.utils.showAlert
import app.utils.showToast
import app.utils.textValue
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.UserActivity

class PasswordChangeListener(private val activity: UserActivity) :
    ChangePasswordDialog.ChangePasswordListener {

    override fun onPasswordChanged(passwordCurrent: String, passwordNew: String?) {
        // A null or invalid new password stops here with an alert and no request; the current
        // password is passed on unchecked.
        if (passwordNew != null && passwordNew.isValidPassword()) {
            activity.showProgress(R.string.sending)
            val userApi = UserApi(this.activity)
            userApi.changePassword(this.activity.binding.editTextLogin.textValue(), passwordCurrent, passwordNew, object : ResultCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    activity.showToast(activity.getString(R.string.password_changed))
                    activity.dismissProgress()
                    // After a successful change the user is logged out via logout(0).
                    userApi.logout(0)

                }

                override fun onError(response: ApiResponse) {
                    activity.dismissProgress()
                    val errorData = response.body
                    if (errorData != null) {
                        val errorString = errorData.toString()
                        // A body whose text contains "990" gets the specific old-password message
                        // and returns early. Any other body gets the generic error, and a null
                        // body is treated as a connection failure.
                        if (errorString.contains("990")) {
                            activity.showAlert(activity.getString(R.string.error_invalid_old_password))
                            return
                        }
                    }

                    if (errorData != null) {
                        activity.showAlert(activity.getString(R.string.error))
                    } else {
                        activity.showAlert(activity.getString(R.string.error_connection))
                    }
                }
            })

        } else {
            activity.showAlert(activity.getString(R.string.error_invalid_password))
        }
    }

}
