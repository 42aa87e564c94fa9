/*
 * Removes a chat message from the chat list after its delete request succeeds, or shows an error
 * message if the request fails.
 */
package app.screens

import app.conference.ApiClient
import app.core.chat.ChatMessage
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R

/**
 * Callback that removes the message from the chat list once the request succeeds.
 */
class DeleteCallback(
    private val fragment: ChatFragment,
    private val item: ChatMessage
) : ResultCallback<JSONObject?> {

    override fun onSuccess(result: JSONObject?) {
        fragment.dismissProgress()
        // If the fragment has no adapter, the progress indicator is still dismissed but there is
        // no list to update.
        val adapter = fragment.chatAdapter ?: return

        // Find and remove the item
        val index = adapter.items.indexOfFirst { it.id == item.id }
        if (index >= 0) {
            adapter.items.removeAt(index)
            adapter.notifyItemRangeRemoved(index, 1)
        }
    }

    override fun onError(error: ApiClient.ApiResponse) {
        fragment.dismissProgress()
        // A missing response body is treated as a connection failure. Any other error gets the
        // generic message.
        if (error.body == null) {
            AppUtils.showMessage(fragment, fragment.getString(R.string.error_connection), anchorView = fragment.content?.linearLayout)
        } else {
            AppUtils.showMessage(fragment, fragment.getString(R.string.error), anchorView = fragment.content?.linearLayout)
        }
    }
}
