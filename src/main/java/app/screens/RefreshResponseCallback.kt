/*
 * Ends a pull-to-refresh request for any BaseFragment: both outcomes clear the fragment's
 * pendingRequest and stop the refresh spinner. A success reloads the fragment's data only while it
 * is still attached to an activity and the response is non-null.
 */
package app.screens

import app.network.auth.ResultCallback
import app.conference.ApiClient.ApiResponse
import app.ui.binding.FrameListRefreshBinding
import org.json.JSONObject

typealias RefreshListFragment = app.base.BaseFragment<*>

internal class RefreshResponseCallback(val fragment: RefreshListFragment) : ResultCallback<Any?> {
    override fun onSuccess(response: Any?) {
        val json = response as JSONObject?
        fragment.pendingRequest = null

        val binding = fragment.content as FrameListRefreshBinding?
        binding?.refreshLayout?.isRefreshing = false

        if (fragment.activity != null && json != null) {
            fragment.loadData()
        }
    }

    override fun onError(error: ApiResponse) {
        fragment.pendingRequest = null

        val binding = fragment.content as FrameListRefreshBinding?
        binding?.refreshLayout?.isRefreshing = false
    }
}
