/*
 * Handles the result of a matching request for BusinessCardsFragment. Both outcomes hide its
 * progress indicator. Success refreshes its matchings, while an error shows a generic message when
 * the response has a body and a connection message otherwise.
 */
package app.screens

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject

import pl.mkonferencja.mowievents.R

class MatchingRequestCallback(private val from: BusinessCardsFragment) : ResultCallback<JSONObject?> {
    override fun onSuccess(data: JSONObject?) {
        from.hideProgress()
        from.refreshMatchings()
    }

    override fun onError(error: ApiResponse) {
        from.hideProgress()
        if (error.body != null) AppUtils.showMessage(from, from.getString(R.string.error))
        else AppUtils.showMessage(from, from.getString(R.string.error_connection))
    }
}
