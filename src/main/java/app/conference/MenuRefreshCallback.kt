/*
 * When the call succeeds, it drops the app's cached config and sends ACTION_REFRESH_MENU as a
 * local broadcast through the push service's context. Errors are ignored.
 */
package app.conference

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.network.auth.ResultCallback
import org.json.JSONObject
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.manager.PushMessagingService

class MenuRefreshCallback(
    private val service: PushMessagingService
) : ResultCallback<JSONObject> {

    override fun onSuccess(response: JSONObject) {
        // Clearing the config leaves appConfig null until something loads it again.
        MKApp.instance!!.appConfig = null
        val intent = Intent("ACTION_REFRESH_MENU")
        LocalBroadcastManager.getInstance(service.baseContext).sendBroadcast(intent)
    }

    override fun onError(error: ApiClient.ApiResponse) {

    }

}
