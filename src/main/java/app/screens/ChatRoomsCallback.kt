package app.screens

import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R

/**
 * Result of a chat rooms fetch: stops the spinner and shows the stored rooms, or tells of the
 * error.
 */
class ChatRoomsCallback(private val fragment: ChatRoomsFragment) : ResultCallback<JSONObject?> {

    override fun onSuccess(result: JSONObject?) {
        fragment.pendingRequest = null
        fragment.content?.swipeRefresh?.isRefreshing = false
        if (fragment.activity != null) {
            fragment.loadData()
        }
    }

    override fun onError(error: ApiClient.ApiResponse) {
        fragment.pendingRequest = null
        fragment.content?.swipeRefresh?.isRefreshing = false
        if (fragment.activity != null) {
            val message = if (error.body == null) R.string.error_connection else R.string.error
            AppUtils.showMessage(fragment, fragment.getString(message))
        }
    }
}
