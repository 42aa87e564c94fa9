package pl.elnobex.mkonferencja.manager

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.conference.ApiClient
import app.conference.AppConfig
import app.network.auth.ResultCallback
import org.json.JSONObject
import pl.elnobex.mkonferencja.MKApp

/**
 * After the config of [config]'s conference was fetched: while that conference is still the
 * current one, the cached config is dropped and the menu is rebuilt from the new one.
 */
class ConfigRefreshCallback(private val config: AppConfig) : ResultCallback<JSONObject?> {

    override fun onSuccess(result: JSONObject?) {
        val app = MKApp.instance
        if (config.conferenceId == app.config.conferenceId) {
            app.appConfig = null
            LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("ACTION_REFRESH_MENU"))
        }
    }

    /** The stored config stays; the next resume tries again. */
    override fun onError(error: ApiClient.ApiResponse) {
    }
}
