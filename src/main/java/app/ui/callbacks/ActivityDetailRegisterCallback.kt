/*
 * Handles the server's reply to an activity sign-up request sent from the activity detail screen.
 * On success it disables the register button, hides the loading view and progress, and updates the
 * optional registration model before handing it to markRegistered. On failure it turns error codes
 * found in the response body into a localized message and shows it.
 */
package app.ui.callbacks

import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.model.Activity as Activity2
import app.utils.showMessage
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.ActivityDetailActivity

class ActivityDetailRegisterCallback(
    private val activity: ActivityDetailActivity,
    private val registration: Activity2?
) : ResultCallback<JSONObject> {

    override fun onSuccess(result: JSONObject) {
        val jsonObject = result as JSONObject
        activity.binding.buttonRegisterActivity.text =
            activity.getString(R.string.signed_in)
        activity.binding.buttonRegisterActivity.isEnabled = false
        activity.binding.loadingView.hide()
        activity.dismissProgress()
        // With a null registration only the screen changes: the model is not updated and
        // markRegistered is not called.
        if (registration != null) {
            registration.registered = 1
        }
        if (registration != null) {
            // Counts this sign-up against the activity's usage, so a usedCount of 4 becomes 5.
            registration.usedCount = registration.usedCount + 1
        }
        activity.binding.buttonRegisterActivity.text =
            activity.getString(R.string.choosed)
        activity.binding.buttonRegisterActivity.text = activity.getString(R.string.choosed)
        activity.binding.buttonRegisterActivity.isEnabled = false
        activity.binding.loadingView.hide()
        if (registration != null) {
            activity.markRegistered(registration)
        }
        activity.dismissProgress()
    }

    override fun onError(error: ApiClient.ApiResponse) {
        val jsonObject = error.body
        // Codes are matched by searching the whole body text, and the first match wins. A body
        // containing both 1011 and 1031 gives the too-many message. A body with no listed code
        // gives the generic error. A null body selects the connection-error string.
        val errorMsg: String = if (jsonObject != null) {
            if (jsonObject.toString().contains("1011")) {
                activity.getString(R.string.error_activity_to_many)
            } else if (jsonObject.toString().contains("1012")) {
                activity.getString(R.string.error_activity_already_register)
            } else if (jsonObject.toString().contains("1028")) {
                activity.getString(R.string.error_activity_register_off)
            } else if (jsonObject.toString().contains("1030")) {
                activity.getString(R.string.error_activity_to_many_per_day)
            } else if (jsonObject.toString().contains("1069")) {
                activity.getString(R.string.error_agenda_already_registered)
            } else if (jsonObject.toString().contains("1031")) {
                activity.getString(R.string.error_activity_limit)
            } else {
                activity.getString(R.string.error)
            }
        } else {
            activity.getString(R.string.error_connection)
        }
        activity.showMessage(errorMsg)
        activity.dismissProgress()
    }
}
