/*
 * Rewrites the sample data file named by the stub.data system property so that the expo event's
 * config carries a banner, then runs the app into that event and checks that BannerActivity
 * finishes on its own. withBanner runs once before the tests and points stub.data at the patched
 * copy, and restore points it back afterwards.
 */
package app.push

import app.testing.AppRun
import app.testing.StandInServer
import com.google.gson.JsonParser
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.elnobex.mkonferencja.activities.BannerActivity
import java.io.File

/** With a sponsor banner in the config (added to the sample data here), it shows on start and closes by itself. */
@RunWith(RobolectricTestRunner::class)
class BannerTest {
    @get:Rule val server = StandInServer()

    @Test
    fun bannerShowsOnStartAndClosesByItself() {
        // Picks expo in the switcher, then follows each started activity until the banner screen
        // appears. The !! fails the test if until's step limit runs out first.
        val banner = AppRun.until(AppRun.pick { it.slug == "expo" }, BannerActivity::class.java)!!
        assertTrue(AppRun.idleUntil { banner.isFinishing })
    }

    companion object {
        private var data: String? = null

        @BeforeClass @JvmStatic
        fun withBanner() {
            data = System.getProperty("stub.data")
            val root = JsonParser.parseString(File(data!!).readText()).asJsonObject
            root.getAsJsonObject("conferences").getAsJsonObject("expo").getAsJsonObject("config").apply {
                addProperty("banner", "{base}/files/floor-plan.png")
                addProperty("banner_display", 1)
                addProperty("banner_display_time", 3)
            }
            // The patched JSON goes to a temp file that is deleted when the JVM exits, so the
            // original data file is never written.
            val file = File.createTempFile("data", ".json").apply { deleteOnExit(); writeText(root.toString()) }
            System.setProperty("stub.data", file.path)
        }

        @AfterClass @JvmStatic
        fun restore() {
            System.setProperty("stub.data", data!!)
        }
    }
}
