/*
 * Redisplays the chat message through the service once a send finishes. On error it always does
 * so. On success it does so only when the repository has a room for requestId, with null treated
 * as 0.
 */
package app.conference

import app.network.auth.ResultCallback
import app.core.chat.ChatRepository
import org.json.JSONObject
import pl.elnobex.mkonferencja.manager.PushMessagingService

class PushSendCallback(private val service: PushMessagingService, private val slotStore: ChatRepository,
                       private val requestId: Int?, private val listener: androidx.collection.ArrayMap<String, String>) : ResultCallback<JSONObject> {
  override fun onSuccess(userInfoResponse: JSONObject?) {
    val messageInfo = slotStore.getRoom(requestId ?: 0) ?: return
    service.showChatMessage(listener, slotStore)
  }

  override fun onError(error: ApiClient.ApiResponse) {
    service.showChatMessage(listener, slotStore)
  }

}
