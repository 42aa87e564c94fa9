package app.screens

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R

/**
 * Answer to a room-sharing invitation: the list is reloaded, or the error is shown.
 */
class InviteCallback(private val fragment: MatchingFragment) : ResultCallback<JSONObject?> {

    override fun onSuccess(result: JSONObject?) {
        fragment.dismissProgress()
        fragment.loadMatchings()
    }

    override fun onError(error: ApiResponse) {
        fragment.dismissProgress()
        val message = if (error.body == null) R.string.error_connection else R.string.error
        AppUtils.showMessage(fragment, fragment.getString(message))
    }
}
