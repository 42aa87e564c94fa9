/*
 * Handles the result of a password change for the main activity. On success it clears the
 * changePassword flag in the stored user JSON, saves that through the user API and calls
 * updateState(false, false) on the forced-password dialog. On error it maps the response body to a
 * message. Both paths dismiss progress first and find the dialog by its fragment tag, so the
 * message is tied to the dialog view while the dialog is shown.
 */
package app.ui.callbacks

import app.conference.ApiClient.ApiResponse
import app.conference.EncryptedPrefs
import app.dialogs.ForcePasswordDialog
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.utils.AppUtils
import org.json.JSONException
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.MainActivity

class PasswordChangeCallback(
    private val activity: MainActivity,
    private val service: UserApi
) : ResultCallback<JSONObject> {
    override fun onSuccess(data: JSONObject) {
        activity.dismissProgress()
        // If the stored user string is empty or not valid JSON, saveUser receives null.
        service.saveUser(
            EncryptedPrefs("global", true)
                .getString("user", "")
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    try {
                        JSONObject(it)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        null
                    }
                }
                ?.apply {
                    try {
                        put("changePassword", false)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
        )
        val dialog = activity.supportFragmentManager.findFragmentByTag("DialogForcePass") as? ForcePasswordDialog
        AppUtils.showMessage(activity, activity.getString(R.string.password_changed), dialog?.dialogView)
        dialog?.updateState(false, false)
    }

    override fun onError(error: ApiResponse) {
        activity.dismissProgress()
        val dialog = activity.supportFragmentManager.findFragmentByTag("DialogForcePass") as? ForcePasswordDialog
        val jsonObject = error.body
        // When the dialog is absent, view is null as well.
        var view = dialog?.dialogView
        // Codes are matched as substrings of the whole body, and 1078 is checked first, so a body
        // holding both 1078 and 990 takes the 1078 branch.
        val message = if (jsonObject == null) {
            activity.getString(R.string.error_connection)
        } else if (jsonObject.toString().contains("1078")) {
            // This error closes the dialog, so the message is shown without it
            dialog?.updateState(false, false)
            view = null
            activity.getString(R.string.error)
        } else if (jsonObject.toString().contains("990")) {
            activity.getString(R.string.wrong_password)
        } else {
            activity.getString(R.string.error)
        }
        AppUtils.showMessage(activity, message, view)
    }
}
