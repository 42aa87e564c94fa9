/*
 * Reports the outcome of sending a wall report. Progress is dismissed in both cases, then a
 * confirmation or an error is shown, anchored to the WallFragment's toolsLayout, which is null
 * when content is null.
 */
package app.screens

import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R

class ReportWallCallback(val fragment: WallFragment) : ResultCallback<JSONObject?> {

    override fun onSuccess(response: JSONObject?) {
        fragment.dismissProgress()
        AppUtils.showMessage(
            fragment,
            fragment.getString(R.string.alert_report_wall_send),
            anchorView = fragment.content?.toolsLayout
        )
    }

    override fun onError(error: ApiClient.ApiResponse) {
        fragment.dismissProgress()
        // A null error object gets the connection message; any non-null object gets the generic
        // R.string.error text.
        if (error.`object` == null) {
            AppUtils.showError(
                fragment, fragment.getString(R.string.error_connection),
                anchorView = fragment.content?.toolsLayout
            )
        } else {
            AppUtils.showError(
                fragment, fragment.getString(R.string.error),
                anchorView = fragment.content?.toolsLayout
            )
        }
    }
}
