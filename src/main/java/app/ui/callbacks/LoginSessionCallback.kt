/*
 * Drives the login flow after the auth request. A plain success asks the user a yes/no question
 * and restarts the request with the answer. An error is mapped to a single alert message. A
 * received token logs an event and then, depending on auto-login and on whether a password was
 * given, verifies a code before fetching groups.
 */
package app.ui.callbacks

import android.text.TextUtils
import app.conference.ApiClient
import app.model.Session
import app.network.auth.AuthCallback
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.LoginActivity

class LoginSessionCallback(
    private val activity: LoginActivity,
    private val autoLogin: Boolean,
    private val password: String?,
    private val loginService: UserApi,
    private val email: String
) : AuthCallback {
        override fun onSuccess(json: JSONObject) {
            activity.dismissProgress()
            // The server's message is shown when present, otherwise a default prompt.
            var message = AppUtils.optString(json, "message")
            if (TextUtils.isEmpty(message)) message = activity.getString(R.string.register_account_to_event)
            AppUtils.showAlert(
                activity, message = message, negativeText = activity.getString(R.string.no),
                positiveText = activity.getString(R.string.yes),
                onPositive = { activity.startReq(true) },
                onNegative = { activity.startReq(false) }
            )
        }

        override fun onError(error: ApiClient.ApiResponse) {
            activity.dismissProgress()
            var errorMsg = activity.getString(R.string.error)
            // The checks run in order, so a code of 0 wins over the error codes, and the
            // credential text must match exactly; anything else keeps the generic error.
            if (error.code == 0)
                errorMsg = activity.getString(R.string.error_connection)
            else if (error.hasErrorCode(903) || error.hasErrorCode(901))
                errorMsg = activity.getString(R.string.error_access_denied)
            else if (TextUtils.equals(error.message, "Bad credentials"))
                errorMsg = activity.getString(R.string.error_incorrect_credentials)
            AppUtils.showAlert(activity, errorMsg)
        }

        override fun onTokenReceived(session: Session) {
            val app = MKApp.instance!!
            app.logManager.addEvent(11, 5, 0, 0)

            // TextUtils.isEmpty treats a null password as empty, so auto-login without a password
            // takes the security-code path.
            if (TextUtils.isEmpty(password) && autoLogin) {
                // The group name is sent without hyphens, so a-b-c becomes abc. Both verifications
                // fetch groups on success, or hide progress and show a login error on failure.
                loginService.verifySecurityCode(
                    email,
                    activity.groupName?.replace("-",""),
                    object: ResultCallback<JSONObject?> {
                        override fun onSuccess(response: JSONObject?) {
                            LoginActivity.fetchGroups(activity)
                        }

                        override fun onError(error: ApiClient.ApiResponse) {
                            activity.dismissProgress()
                            LoginActivity.showLoginError(activity, error)
                        }
                    })
            } else if (!TextUtils.isEmpty(password) && autoLogin) {
                loginService.verifySecuredCode(
                    email,
                    password,
                    object: ResultCallback<JSONObject?> {
                        override fun onSuccess(response: JSONObject?) {
                            LoginActivity.fetchGroups(activity)
                        }

                        override fun onError(error: ApiClient.ApiResponse) {
                            activity.dismissProgress()
                            LoginActivity.showLoginError(activity, error)
                        }
                    })
            } else {
                // Without auto-login no code check is made, and groups load at once.
                LoginActivity.fetchGroups(activity)
            }
        }
    }
