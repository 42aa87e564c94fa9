/*
 * Handles the reply to a WallFragment refresh. Both paths clear pendingTask and stop the refresh
 * spinner. Success reloads wall data only when the fragment is attached and the response is
 * non-null. Failure shows or hides the empty view depending on the messages already held.
 */
package app.screens

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.conference.ApiClient
import app.network.auth.ResultCallback
import org.json.JSONObject

class WallFragmentCallback(val fragment: WallFragment) : ResultCallback<JSONObject?> {

    override fun onSuccess(response: JSONObject?) {
        fragment.pendingTask = null
        if (fragment.activity != null && response != null) {
            val layoutManager =
                fragment.content?.recyclerView?.layoutManager as? LinearLayoutManager
            // scrollToTop is set only when findFirstVisibleItemPosition() returns 0, so reloading
            // does not move a user who has scrolled away.
            if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() == 0) {
                fragment.scrollToTop = true
            }
            fragment.loadData()
        }
        // Runs outside the activity check, so the spinner stops even when the response is null or
        // the fragment is detached.
        fragment.content?.refreshLayout?.isRefreshing = false
    }

    override fun onError(error: ApiClient.ApiResponse) {
        fragment.pendingTask = null
        if (fragment.activity != null) {
            fragment.content?.refreshLayout?.isRefreshing = false
            // With no messages held, the empty text becomes visible; otherwise GONE keeps the
            // messages already shown in view.
            if (fragment.wallMessages.size == 0) {
                fragment.content?.emptyView?.textView?.visibility = View.VISIBLE
            } else {
                fragment.content?.emptyView?.textView?.visibility = View.GONE
            }
        }
    }
}
