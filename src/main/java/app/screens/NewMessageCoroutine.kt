/*
 * Handles one incoming chat message given as JSON. On the IO dispatcher it stores the message
 * through fragment.repository and keeps its timestamp. It also decides whether unread counts need
 * refreshing. Back in the caller's context it broadcasts refresh events, marks the fragment read,
 * reloads data and calls refreshMessages with that decision.
 */
package app.screens

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.ChatActivity

internal class NewMessageCoroutine(
        private val fragment: ChatFragment,
        private val messageJson: String
) {

    suspend fun deliver() {
        // These defaults are used if the JSON has no such fields: optLong returns 0 when
        // createdAt_ts is absent.
        var lastMessageAt = 0L
        var shouldRefreshUnread = true
        withContext(Dispatchers.IO) {
            val dataArray = JSONArray()
            // Malformed JSON throws here, before anything is saved or broadcast.
            val message = JSONObject(messageJson)
            dataArray.put(message)
            lastMessageAt = message.optLong("createdAt_ts")
            fragment.repository?.saveMessages(dataArray)
            val currentSession = fragment.session
            // If createdBy is 7 and the session id is 7, the result is false. If status is "d", it
            // is also false. With no session and any other status, it is true.
            shouldRefreshUnread = if (currentSession?.let { session ->
                        message.optInt("createdBy") == session.id
                    } == true || message.optString("status") == "d") {
                false
            } else {
                true
            }
        }
        val localBroadcastManager = LocalBroadcastManager.getInstance(
                fragment.requireContext()
        )
        // The refresh-messages broadcast carries lastMessage, the message's createdAt_ts or 0.
        localBroadcastManager.sendBroadcast(Intent("refresh-read"))
        localBroadcastManager.sendBroadcast(
                Intent("refresh-messages")
                        .putExtra(
                                "lastMessage",
                                lastMessageAt
                        )
        )
        fragment.hasRead = true
        if (fragment.activity is ChatActivity) {
            (fragment.activity as? ChatActivity)?.resultRequested = fragment.hasRead
        }
        fragment.loadData()
        refreshMessages(
                fragment,
                shouldRefreshUnread
        )
    }
}
