/*
 * Reports the outcome of saving a business card as a message, after dismissing the progress
 * indicator.
 */
package app.ui.callbacks

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.BusinessCardActivity

class BusinessCardCallback(private val activity: BusinessCardActivity) : ResultCallback<JSONObject?> {

    override fun onSuccess(result: JSONObject?) {
        activity.dismissProgress()
        AppUtils.showMessage(activity, activity.getString(R.string.alert_business_card_saved))
    }

    override fun onError(error: ApiResponse) {
        activity.dismissProgress()
        // Code 0 is taken as no reply from the server and gets the connection message; any other
        // code gets the generic error.
        if (error.code == 0) {
            AppUtils.showMessage(activity, activity.getString(R.string.error_connection))
        } else {
            AppUtils.showMessage(activity, activity.getString(R.string.error))
        }
    }
}
