/*
 * Checks work the opened event does beside its screens: the forced update gate, with Play's fake
 * update manager, the sending of usage statistics when the app goes to the background, and the
 * connection-lost flag. Two tests stop the server and start a new one on the same port, so the
 * app's configured base URL reaches it again.
 */
package app.push

import androidx.test.platform.app.InstrumentationRegistry
import app.base.BaseActivity
import app.conference.ApiClient
import app.data.db.EventDaoImpl
import app.testing.AppRun
import app.testing.StandInServer
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.Assert.assertEquals
import kotlin.concurrent.thread
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import stubs.server.StubServer
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.MainActivity

/** Forced update, sponsor banner, usage statistics, with the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    @get:Rule val server = StandInServer()

    /** Runs the update check with Play's own test double standing in for the Play Store (a host). */
    private fun updateOffered(main: MainActivity, required: String? = null): FakeAppUpdateManager {
        // A given version is written into the current group's androidVersionRequired before the
        // check; null keeps whatever the group already has.
        required?.let { MKApp.instance.conferenceRepository.getCurrentGroup()!!.androidVersionRequired = it }
        // The fake reports an update to version code 200 as available.
        val play = FakeAppUpdateManager(main).apply { setUpdateAvailable(200) }
        main.appUpdateManager = play
        main.checkAppUpdate()
        // The wait's result is ignored: a flow that never shows simply times out after 3 seconds,
        // and the caller checks the flag itself.
        AppRun.idleUntil(3000) { play.isImmediateFlowVisible }
        return play
    }

    @Test
    fun requiredVersionAboveTheAppsForcesTheUpdate() {
        val main = AppRun.openEvent()
        assertTrue(updateOffered(main).isImmediateFlowVisible)
    }

    @Test
    fun updateGateComparesVersionsPartByPart() {
        val main = AppRun.openEvent()
        assertTrue(updateOffered(main, "1.23.17").isImmediateFlowVisible)
        assertTrue(updateOffered(main, "2.0.0").isImmediateFlowVisible)
        for (notForced in listOf("1.23.16", "1.22.99", "1.24")) {
            val play = updateOffered(main, notForced)
            // Each version is tried on the same activity; the message names any version that
            // forced the update anyway.
            assertFalse(notForced, play.isImmediateFlowVisible)
        }
    }

    @Test
    fun statisticsAreSentWhenTheAppLeavesAndKeptUntilTheServerTakesThem() {
        val main = AppRun.openEvent()
        // The count is taken on a worker thread and joined, so the lambda returns it
        // synchronously.
        val events = { var n = 0; thread { n = (MKApp.instance.logManager.logDatabase.eventModel() as EventDaoImpl).events.size }.join(); n }
        assertTrue(AppRun.idleUntil { events() > 0 })
        val port = server.server.port()
        server.server.stop()
        leave(main)
        // First waits for the send to start, then for it to end; both results are ignored, and the
        // assertions follow.
        AppRun.idleUntil(3000) { MKApp.instance.logManager.sending }
        AppRun.idleUntil(30000) { !MKApp.instance.logManager.sending }
        assertTrue("kept while the server is away", events() > 0)
        // lastSync stays at its default of 0 while no send has succeeded.
        assertEquals(0L, MKApp.instance.logManager.prefs.getLong("lastSync", 0L))

        // The new server listens on the old port, so the app's requests reach it without any
        // change.
        server.server = StubServer.start(port)
        val unsent = events()
        leave(main)
        assertTrue(AppRun.idleUntil(30000) { MKApp.instance.logManager.prefs.getLong("lastSync", 0L) > 0 })
        // The events the server took are removed from the local store.
        assertTrue(AppRun.idleUntil { events() < unsent })
    }

    @Test
    fun lostConnectionIsShownUntilTheServerAnswersAgain() {
        val main = AppRun.openEvent()
        AppRun.idleUntil(3000) { false } // the start's own requests are answered
        val port = server.server.port()
        server.server.stop()
        val url = MKApp.instance.config.resolveBaseUrl(MKApp.instance.config.apiVersion)
        // one failed request may be a slip; the second one in a row counts as a lost connection
        repeat(2) { thread { runCatching { ApiClient(main).get(url).execute() } }.join() }
        assertTrue(AppRun.idleUntil { BaseActivity.isConnectionLost })
        server.server = StubServer.start(port)
        // Runs the main looper's tasks due within the next ten seconds.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertTrue(AppRun.idleUntil { !BaseActivity.isConnectionLost })
    }

    /** The app goes to the background: its screen pauses and stops. */
    private fun leave(main: MainActivity) {
        InstrumentationRegistry.getInstrumentation().run {
            // The resume puts the activity back into the resumed state, so the pause and stop that
            // follow come in their usual order.
            callActivityOnResume(main)
            callActivityOnPause(main)
            callActivityOnStop(main)
        }
    }
}
