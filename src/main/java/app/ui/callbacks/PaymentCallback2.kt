/*
 * Ends a payment request. Success and error are handled the same way: the screen's done step runs,
 * then the progress indicator closes. Neither the result nor the error is read.
 */
package app.ui.callbacks

import app.conference.ApiClient
import app.network.auth.ResultCallback
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.PaymentActivity

class PaymentCallback2(val activity: PaymentActivity): ResultCallback<JSONObject> {
    override fun onSuccess(result: JSONObject?) {
        PaymentActivity.onPaymentRequestDone(activity)
        activity.dismissProgress()
    }

    override fun onError(error: ApiClient.ApiResponse) {
        PaymentActivity.onPaymentRequestDone(activity)
        activity.dismissProgress()
    }
}
