package pl.elnobex.mkonferencja.activities

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.network.auth.UserApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.MKApp

/**
 * On return to the main screen: the stored user is read again off the main thread and, for a
 * signed-in user, the drawer header is told to show the stored data (changed meanwhile on the
 * profile screen, for instance).
 */
class RefreshUserCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val app = MKApp.instance
        val loggedIn = withContext(Dispatchers.IO) { UserApi(app).isLoggedIn }
        if (loggedIn) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("event-user-new-data"))
        }
    }
}
