/*
 * Handles the result of a business-card request that a push message started. The push payload,
 * group guid and slug are kept so the notification can be shown afterwards.
 */
package app.conference

import android.content.Intent
import androidx.collection.ArrayMap
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.network.auth.ResultCallback
import org.json.JSONObject
import pl.elnobex.mkonferencja.manager.PushMessagingService

class NotificationCallback(
    private val service: PushMessagingService,
    private val data: ArrayMap<String, String>,
    private val groupGuid: String,
    private val slug: String?
) : ResultCallback<JSONObject> {

    override fun onSuccess(response: JSONObject) {
        // The "refresh-business-card" broadcast goes out only on success. It is sent before the
        // notification is posted.
        LocalBroadcastManager.getInstance(service.applicationContext)
            .sendBroadcast(Intent("refresh-business-card"))
        service.notifyBusinessCard(
            data["title"],
            groupGuid,
            slug,
            data["action_id"]?.toInt() ?: 0
        )
    }

    /**
     * An error still shows the notification, but no refresh broadcast is sent.
     */
    override fun onError(error: ApiClient.ApiResponse) {
        service.notifyBusinessCard(
            data["title"],
            groupGuid,
            slug,
            data["action_id"]?.toInt() ?: 0
        )
    }

}
