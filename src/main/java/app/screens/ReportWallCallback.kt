package app.screens

import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.util.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R

class ReportWallCallback(val fragment: WallFragment) : ResultCallback<JSONObject?> {

    override fun onSuccess(response: JSONObject?) {
        fragment.dismissProgress()
        AppUtils.showSnackbar(
            fragment,
            fragment.getString(R.string.alert_report_wall_send),
            null, null, fragment.content?.toolsLayout
        )
    }

    override fun onError(error: ApiClient.ApiResponse) {
        fragment.dismissProgress()
        // A null error object is treated as a connection failure. A non-null one means a server
        // error and gets the generic message.
        if (error.`object` == null) {
            AppUtils.showErrorSnackbar(
                fragment, fragment.getString(R.string.error_connection), null,
                fragment.content?.toolsLayout
            )
        } else {
            AppUtils.showErrorSnackbar(
                fragment, fragment.getString(R.string.error), null,
                fragment.content?.toolsLayout
            )
        }
    }
}
