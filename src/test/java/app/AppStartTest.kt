/*
 * Robolectric test that starts the app from the launcher and waits for the event switcher. It
 * picks the event with slug expo and waits for MainActivity. It then waits until the drawer's
 * RecyclerView adapter has items and forces a measure and layout so row views exist. Finally it
 * checks that the bound rows' texts include the four expected titles.
 */
package app

import androidx.recyclerview.widget.RecyclerView
import app.testing.AppRun
import app.testing.StandInServer
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.mkonferencja.mowievents.R

/** From the launcher through the event switcher into the open event's main screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val server = StandInServer()

    @Test
    fun launcherOpensTheOpenEventWithItsMenu() {
        val switcher = AppRun.until(AppRun.launch(), EventSwitcherActivity::class.java)
        assertNotNull("the launcher reaches the event switcher", switcher)
        val main = AppRun.until(AppRun.pick(switcher!!) { it.slug == "expo" }, MainActivity::class.java)
        assertNotNull("the open event reaches the main screen", main)
        // the drawer menu and its titles come from the event's config on the server
        val menu = main!!.findViewById<RecyclerView>(R.id.recyclerList)
        assertTrue(AppRun.idleUntil { (menu.adapter?.itemCount ?: 0) > 0 })
        // A RecyclerView binds no children until it is laid out; the 8000-pixel height lets rows
        // below the first few be bound as well.
        menu.measure(0, 0)
        menu.layout(0, 0, 600, 8000)
        val titles = (0 until menu.childCount).flatMap { i -> AppRun.texts(menu.getChildAt(i)) }
        assertTrue(titles.toString(), titles.containsAll(listOf("Welcome", "News", "Agenda", "Contact")))
    }
}
