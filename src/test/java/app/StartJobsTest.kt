package app

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.network.auth.UserApi
import app.testing.AppRun
import app.testing.StandInServer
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
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.elnobex.mkonferencja.activities.LoginActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.SplashActivity
import pl.mkonferencja.mowievents.R

/** The start jobs (J2, J4, J5, J10) and logging in (J6), run from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    @get:Rule val server = StandInServer()

    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun eventCodeJoinsItsGroup() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java).putExtra("showInput", true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        assertTrue(AppRun.idleUntil { splash.binding.frameGuid.visibility == View.VISIBLE })
        splash.binding.editTextGuid.setText("EXPO27")
        splash.binding.secondaryButton.performClick()
        assertTrue(AppRun.next(splash) is EventSwitcherActivity)
    }

    @Test
    fun accessCodeIsCheckedByTheServer() {
        val switcher = AppRun.pick { it.securedByCode }
        latestAlert().findViewById<EditText>(R.id.editTextInput)!!.setText("1111")
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.idleUntil {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text == "Incorrect code."
        })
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
        shadowOf(switcher).clickMenuItem(R.id.action_remove_group)
        AppRun.pump()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.next(switcher) is SplashActivity)
        assertEquals(0, switcher.groups?.size ?: 0)
    }

    @Test
    fun loginNeedsTheRightPassword() {
        val switcher = AppRun.pick { it.securityMode != 0 }
        val login = AppRun.until(switcher, LoginActivity::class.java)!!
        login.binding.emailEditText.setText("ola.nowak@example.com")
        login.binding.editTextPassword.setText("wrong")
        login.binding.buttonSignIn.performClick()
        assertTrue(AppRun.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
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
        val menu = main.findViewById<RecyclerView>(R.id.recyclerList)
        assertTrue(AppRun.idleUntil { (menu.adapter?.itemCount ?: 0) > 3 })
        for ((position, type) in listOf(1 to 2, 2 to 3, 1 to 2)) {
            menu.measure(0, 0)
            menu.layout(0, 0, 600, 8000)
            menu.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            assertTrue("module $type opens", AppRun.idleUntil { main.currentModuleType == type })
        }
    }
}
