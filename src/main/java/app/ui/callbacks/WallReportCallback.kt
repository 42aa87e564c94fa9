/*
 * Reports the outcome of flagging a wall message. The progress indicator is always closed before
 * any alert is shown.
 */
package app.ui.callbacks

import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.WallMessageActivity

class WallReportCallback(val activity: WallMessageActivity): ResultCallback<JSONObject> {

    override fun onSuccess(result: JSONObject?) {
        this.activity.dismissProgress()
        AppUtils.showAlert(this.activity, this.activity.getString(R.string.alert_report_wall_send))
    }

    override fun onError(error: ApiClient.ApiResponse) {
        this.activity.dismissProgress()
        // A null body means no response arrived, so the connection message is shown. Any body,
        // whatever its content, gives the generic error.
        if (error.body == null) {
            AppUtils.showAlert(this.activity, this.activity.getString(R.string.error_connection))
        } else {
            AppUtils.showAlert(this.activity, this.activity.getString(R.string.error))
        }
    }
}
