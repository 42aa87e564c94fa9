/*
 * Reports the result of sending a business card from SpeakerActivity: success shows a confirmation
 * toast and failure shows an alert. Both paths dismiss the activity's progress indicator, and on
 * error it is dismissed before the message is chosen.
 */
package app.ui.callbacks

import app.conference.ApiClient.ApiResponse
import app.utils.AppUtils
import app.network.auth.ResultCallback
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.SpeakerActivity

class BusinessCardCallback2(
    private val activity: SpeakerActivity
) : ResultCallback<JSONObject> {

    override fun onSuccess(result: JSONObject?) {
        val a = activity

        val message = a.getString(R.string.alert_business_card_send)
        AppUtils.showToast(a, message)
        a.dismissProgress()
    }

    override fun onError(error: ApiResponse) {
        val a = activity

        a.dismissProgress()

        val json = error.body

        var message = a.getString(R.string.error_connection)
        // An error body whose text contains 1022 gets the already-sent message. Every other error,
        // including a missing body, keeps the connection error.
        if (json != null &&
            json.toString().contains("1022")
        ) {
            message = a.getString(R.string.alert_business_card_already_send)
        }

        AppUtils.showAlert(a, message)
    }
}
