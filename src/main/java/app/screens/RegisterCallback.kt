/*
 * Handles the result of a registration request for a RegisterFragment. On success it shows an info
 * alert naming the entered email. On failure it maps the API error to a specific message.
 */
package app.screens

import org.json.JSONObject

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R

class RegisterCallback : ResultCallback<Any?> {
    var f: RegisterFragment? = null
    var email: String? = null

    constructor(f: RegisterFragment, email: String?) {
        this.f = f
        this.email = email
    }

    override fun onSuccess(result: Any?) {
        val r = result as JSONObject?
        f?.dismissProgress()
        AppUtils.showAlert(
            f,
            f?.getString(R.string.info),
            f?.getString(R.string.message_registration_succeced, email),
            null,
            f?.getString(R.string.ok),
            null,
            DialogDismissAction(this)
        )
    }

    override fun onError(error: ApiResponse) {
        f?.dismissProgress()
        var message: String? = f?.getString(R.string.error)
        // The checks run in order and the first match wins: code 0 means a connection error; codes
        // 950 and 953 are matched against the email or nick field; code 1009 means registration is
        // not allowed. Anything else keeps the generic error, so 953 on nick, for example, shows
        // error_nick_used.
        if (error.code == 0) {
            message = f?.getString(R.string.error_connection)
        } else if (error.hasErrorField(950, "email")) {
            message = f?.getString(R.string.error_email_not_exists)
        } else if (error.hasErrorField(953, "email")) {
            message = f?.getString(R.string.error_email_used)
        } else if (error.hasErrorField(953, "nick")) {
            message = f?.getString(R.string.error_nick_used)
        } else if (error.hasErrorCode(1009)) {
            message = f?.getString(R.string.error_register_not_allowed)
        }
        AppUtils.showMessage(f, message)
    }
}
