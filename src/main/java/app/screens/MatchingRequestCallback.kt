package app.screens

import app.conference.ApiClient.ApiResponse
import app.utils.AppUtils
import org.json.JSONObject

import pl.mkonferencja.mowievents.R

class MatchingRequestCallback(private val from: RequestFragment) : ResultCallback<JSONObject?> {
    override fun onResult(data: JSONObject?) {
        from.hideProgress()
        from.refreshMatchings()
    }

    override fun onError(error: ApiResponse) {
        from.hideProgress()
        // Without error details the failure is shown as a connection problem, otherwise as a
        // generic error.
        if (error.body != null) AppUtils.showMessage(from, from.getString(R.string.error))
        else AppUtils.showMessage(from, from.getString(R.string.error_connection))
    }
}
