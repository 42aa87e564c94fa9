/*
 * Handles the result of sending a business card from ProfileActivity: success shows a toast and
 * removes progress, while failure removes progress and shows exactly one alert chosen from the
 * error body.
 */
package app.ui.callbacks

import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.ProfileActivity

class ProfileResponseCallback(
    private val activity: ProfileActivity
) : ResultCallback<JSONObject> {

    override fun onSuccess(result: JSONObject?) {
        val message = activity.getString(R.string.alert_business_card_send)
        AppUtils.showToast(activity, message)
        activity.dismissProgress()
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.dismissProgress()
        // The 1022 test is a substring search over the whole body text, and a missing body or no
        // match falls through to the connection alert.
        error.body?.let { response ->
            // Error code 1022: the business card has already been sent
            if (response.toString().contains("1022")) {
                val message = activity.getString(R.string.alert_business_card_already_send)
                AppUtils.showAlert(activity, message)
                return
            }
        }
        val message = activity.getString(R.string.error_connection)
        AppUtils.showAlert(activity, message)
    }
}
