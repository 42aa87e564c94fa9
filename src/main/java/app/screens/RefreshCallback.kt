/*
 * Ends a ParticipantsFragment sync: both outcomes clear pendingTask and stop the spinner. On
 * success with an activity, a result reloads data, and a null result only redraws the adapter.
 */
package app.screens

import app.conference.ApiClient
import app.network.auth.ResultCallback
import org.json.JSONObject

class RefreshCallback(private val fragment: ParticipantsFragment) : ResultCallback<JSONObject?> {

    override fun onError(error: ApiClient.ApiResponse) {
        fragment.pendingTask = null
        fragment.content?.swipeRefresh?.isRefreshing = false
    }

    override fun onSuccess(result: JSONObject?) {
        fragment.pendingTask = null
        fragment.content?.swipeRefresh?.isRefreshing = false

        fragment.activity ?: return
        if (result != null) {
            fragment.loadData()
        } else {
            fragment.adapter?.notifyDataSetChanged()
        }
    }
}
