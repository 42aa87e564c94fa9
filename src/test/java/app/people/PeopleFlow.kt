package app.people

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.model.Conference
import app.network.auth.UserApi
import app.testing.AppRun
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.elnobex.mkonferencja.activities.LoginActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.mkonferencja.mowievents.R

/** Steps shared by the people and notification tests: launcher to the expo event, login, a module. */
object PeopleFlow {
    fun main(): MainActivity = AppRun.openEvent()

    /** Logs in through the menu's login module; the main screen the app shows afterwards. */
    fun login(email: String, password: String) = AppRun.logIn(main(), email, password)

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> module(main: MainActivity, type: Int): T {
        main.openModule(main.getModule(type))
        AppRun.pump()
        return main.currentFragment as T
    }

    fun layout(view: View, height: Int = 4000) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 720, height)
    }

    fun alert(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    fun alertText(): String? = alert()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Presses the latest alert's button ([which] as in DialogInterface). */
    fun press(which: Int = DialogInterface.BUTTON_POSITIVE) {
        alert()!!.getButton(which).performClick()
        AppRun.pump()
    }

    /**
     * Waits for [text] anywhere on the screen, a snackbar too. Steps the clock in small steps: a
     * full pump would also run the snackbar's timeout.
     */
    fun shows(activity: Activity, text: String): Boolean {
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (allTexts(activity.window.decorView).any { it.contains(text) }) return true
            Thread.sleep(20)
        }
        return false
    }

    private fun allTexts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { allTexts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
