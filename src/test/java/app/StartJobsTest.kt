/*
 * Robolectric tests that drive the start screens and sign-in against the StandInServer rule. They
 * cover joining a group by a typed code or a code link, an event guarded by an access code,
 * removing the last group, logging in with a wrong and then a right password, and switching
 * modules from the drawer. A test that needs other data starts a second server through
 * Account.serveEdited and keeps it in edited, which stopEdited stops after each test. Tests wait
 * with AppRun.idleUntil or follow started activities with AppRun.next and AppRun.until instead of
 * assuming work is done at once.
 */
package app

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.account.Account
import app.account.Account.conference
import app.network.auth.UserApi
import app.testing.AppRun
import app.testing.StandInServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.elnobex.mkonferencja.activities.LoginActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.SplashActivity
import pl.mkonferencja.mowievents.R
import stubs.server.StubServer
import java.io.File

/** The start jobs and logging in, run from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    @get:Rule val server = StandInServer()
    /**
     * Null unless a test starts its own server; stopEdited skips it when null.
     */
    private var edited: StubServer? = null

    @After
    fun stopEdited() {
        edited?.stop()
    }

    /**
     * The cast throws when the latest dialog is missing or is not an AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun eventCodeJoinsItsGroup() {
        // The showInput extra makes the splash show the code entry frame, which the next line
        // waits for.
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java).putExtra("showInput", true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        assertTrue(AppRun.idleUntil { splash.binding.frameGuid.visibility == View.VISIBLE })
        splash.binding.editTextGuid.setText("EXPO27")
        splash.binding.secondaryButton.performClick()
        assertTrue(AppRun.next(splash) is EventSwitcherActivity)
    }

    @Test
    fun codeLinkJoinsTheLinkedGroup() {
        // The edited data adds a bars event copied from expo with its listing slug changed. It
        // also adds a group copied from the first one, with guid 9911, the code BARS31 and bars as
        // its only event.
        edited = Account.serveEdited { data ->
            val bars = JSONObject(data.conference("expo").toString())
            bars.getJSONObject("listing").put("slug", "bars")
            data.getJSONObject("conferences").put("bars", bars)
            data.getJSONArray("groups").put(JSONObject(data.getJSONArray("groups").getJSONObject(0).toString())
                .put("guid", "9911").put("codes", JSONArray().put("BARS31")).put("conferences", JSONArray().put("bars")))
        }
        // Each link is an ACTION_VIEW intent aimed explicitly at SplashActivity, with the code as
        // the last path segment.
        fun link(code: String) = AppRun.open(Intent(Intent.ACTION_VIEW, Uri.parse("https://events.example/code/$code"))
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)) as SplashActivity
        val wrong = link("WRONG1")
        // An unknown code falls back to the code entry with the code already filled in.
        assertTrue(AppRun.idleUntil { wrong.binding.frameGuid.visibility == View.VISIBLE && wrong.binding.editTextGuid.text.toString() == "WRONG1" })

        val main = AppRun.until(link("BARS31"), MainActivity::class.java)!!
        assertEquals("bars", MKApp.instance.config.conferenceId)
        // The stored group's guid is the code from the link, BARS31, not the 9911 in the data.
        assertNotNull(MKApp.instance.conferenceRepository.allGroups.find { it.guid == "BARS31" })
        // a group of one event has no event button in the drawer
        assertTrue(AppRun.idleUntil { main.drawerFragment?.binding?.headerSection?.root?.visibility == View.GONE })
    }

    @Test
    fun accessCodeIsCheckedByTheServer() {
        // Picks an event with securedByCode set; its code prompt is then the latest AlertDialog.
        val switcher = AppRun.pick { it.securedByCode }
        latestAlert().findViewById<EditText>(R.id.editTextInput)!!.setText("1111")
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.idleUntil {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text == "Incorrect code."
        })
        // A refused code starts no activity, so none is queued.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        AppRun.pick(switcher) { it.securedByCode }
        latestAlert().findViewById<EditText>(R.id.editTextInput)!!.setText("4321")
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.next(switcher) is SplashActivity)
    }

    @Test
    fun removingTheLastGroupGoesBackToTheCodeEntry() {
        val switcher = AppRun.until(AppRun.launch(), EventSwitcherActivity::class.java)!!
        AppRun.events(switcher)
        // the removed event's own database goes; those of an event whose slug starts with "expo" stay
        val dbs = File(switcher.applicationInfo.dataDir, "databases").apply { mkdirs() }
        listOf("expoen", "expo2en", "meeting_expo2").forEach { File(dbs, it).createNewFile() }
        shadowOf(switcher).clickMenuItem(R.id.action_remove_group)
        AppRun.pump()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.next(switcher) is SplashActivity)
        // groups may be null after removal; null counts as zero.
        assertEquals(0, switcher.groups?.size ?: 0)
        // The booleans line up with the file names in order, so only expoen must be gone.
        assertEquals(listOf(false, true, true), listOf("expoen", "expo2en", "meeting_expo2").map { File(dbs, it).exists() })
    }

    @Test
    fun loginNeedsTheRightPassword() {
        // Any event with a nonzero securityMode leads the switcher to LoginActivity.
        val switcher = AppRun.pick { it.securityMode != 0 }
        val login = AppRun.until(switcher, LoginActivity::class.java)!!
        login.binding.emailEditText.setText("ola.nowak@example.com")
        login.binding.editTextPassword.setText("wrong")
        login.binding.buttonSignIn.performClick()
        assertTrue(AppRun.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        // A wrong password leaves the login screen open, shows a dialog and stores no session.
        assertFalse(login.isFinishing)
        assertFalse(UserApi(login).isLoggedIn)

        login.binding.editTextPassword.setText("participant1")
        login.binding.buttonSignIn.performClick()
        val main = AppRun.until(login, MainActivity::class.java)
        assertNotNull(main)
        assertTrue(UserApi(main!!).isLoggedIn)
    }

    @Test
    fun drawerSwitchesModules() {
        val main = AppRun.openEvent()
        val events = main.drawerFragment!!.binding!!.headerSection.root
        assertTrue(AppRun.idleUntil { events.findViewById<TextView>(R.id.buttonChangeConf).text == "Events Expo 2027" })
        assertEquals(View.VISIBLE, events.visibility)
        val menu = main.findViewById<RecyclerView>(R.id.recyclerList)
        assertTrue(AppRun.idleUntil { (menu.adapter?.itemCount ?: 0) > 3 })
        // Clicks position 1, then 2, then 1 again and waits each time for the module type, so
        // returning to an earlier module is checked too.
        for ((position, type) in listOf(1 to 2, 2 to 3, 1 to 2)) {
            // Measure and layout are redone each round so view holders exist for the clicked
            // positions.
            menu.measure(0, 0)
            menu.layout(0, 0, 600, 8000)
            menu.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            assertTrue("module $type opens", AppRun.idleUntil { main.currentModuleType == type })
        }
    }
}
