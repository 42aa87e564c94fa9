/*
 * Callback that discards both success data and errors, for calls whose outcome nobody acts on.
 */
package app.ui.callbacks

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import org.json.JSONObject

class EmptyResponseCallback : ResultCallback<JSONObject> {
    override fun onSuccess(data: JSONObject) {}

    override fun onError(error: ApiResponse) {}
}
