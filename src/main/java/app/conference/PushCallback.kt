package app.conference

import app.network.auth.ResultCallback
import org.json.JSONObject
import pl.elnobex.mkonferencja.manager.PushMessagingService

/**
 * Both outcomes pass the same fields of data to service.notifyGeneric, so the API result never changes the
 * arguments. A missing field becomes null, and a non-string value throws ClassCastException.
 */
class PushCallback(private val service: PushMessagingService, val data: Map<String, Any?>): ResultCallback<Any?> {

    override fun onSuccess(obj: Any?) {
        val jsonObject: JSONObject? = obj as JSONObject?
        service.notifyGeneric(
            data.getOrDefault("title", null) as String?,
            data.getOrDefault("message", null) as String? ?: "",
            data.getOrDefault("slug", null) as String?,
            data.getOrDefault("action", null) as String?,
            data.getOrDefault("action_id", null) as String?
        )
    }

    override fun onError(error: ApiClient.ApiResponse) {
        service.notifyGeneric(
            data.getOrDefault("title", null) as String?,
            data.getOrDefault("message", null) as String? ?: "",
            data.getOrDefault("slug", null) as String?,
            data.getOrDefault("action", null) as String?,
            data.getOrDefault("action_id", null) as String?
        )
    }
}
