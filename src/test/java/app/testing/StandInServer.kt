package app.testing

import androidx.core.content.FileProvider
import app.base.BaseActivity
import app.conference.ApiClient
import app.network.auth.AuthApiClient
import org.junit.rules.ExternalResource
import stubs.server.StubServer

/**
 * Starts the stand-in server (fresh sample data) on a free loopback port for each test and points
 * the app's one host setting at it.
 */
class StandInServer : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        freshProcess()
        server = StubServer.start(0)
        System.setProperty("events.server", server.host())
    }

    override fun after() {
        freshProcess()
        System.clearProperty("events.server")
        server.stop()
    }

    /**
     * Android starts each app process afresh; here one JVM runs every test, so what the app and
     * its libraries keep in static fields is dropped: cached tokens, the connection state, the file
     * provider's roots (a previous test's data directory) and the snackbar queue (whose shown
     * snackbar's timeout went with the previous test's looper, so no later snackbar would show).
     */
    private fun freshProcess() {
        AuthApiClient.cachedTokens = null
        AuthApiClient.refreshInProgress = false
        BaseActivity.isConnectionLost = false
        ApiClient.connectionFailures = 0
        ApiClient.reconnecting = false
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }
}
