package app.testing

import androidx.core.content.FileProvider
import org.junit.rules.ExternalResource
import stubs.server.StubServer

/**
 * Starts the stand-in server (fresh sample data) on a free loopback port for each test and points
 * the app's one host setting at it.
 */
class StandInServer : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        // Android starts each app process afresh; here one JVM runs every test, so the file
        // provider's cached roots (a previous test's data directory) are dropped.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        server = StubServer.start(0)
        System.setProperty("events.server", server.host())
    }

    override fun after() {
        System.clearProperty("events.server")
        server.stop()
    }
}
