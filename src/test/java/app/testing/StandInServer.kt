package app.testing

import org.junit.rules.ExternalResource
import stubs.server.StubServer

/**
 * Starts the stand-in server (fresh sample data) on a free loopback port for each test and points
 * the app's one host setting at it.
 */
class StandInServer : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer.start(0)
        System.setProperty("events.server", server.host())
    }

    override fun after() {
        System.clearProperty("events.server")
        server.stop()
    }
}
