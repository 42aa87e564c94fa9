package app.ui.callbacks

import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.PaymentActivity

/**
 * Rebuilds the ticket and workshop list once the agenda sync is done. A failed sync shows the
 * workshops stored before it, with a message.
 */
class AgendaReloadCallback(private val activity: PaymentActivity) : ResultCallback<JSONObject> {
    override fun onSuccess(result: JSONObject?) {
        activity.dismissProgress()
        PaymentActivity.populate(activity)
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.dismissProgress()
        AppUtils.showMessage(activity, activity.getString(if (error.body == null) R.string.error_connection else R.string.error))
        PaymentActivity.populate(activity)
    }
}
