package app

import android.widget.ListView
import app.model.Conference
import app.testing.AppRun
import app.testing.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.mkonferencja.mowievents.R

/** J1: from the launcher to the event switcher, which lists the group's events from the server. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val server = StandInServer()

    @Test
    fun launcherShowsTheGroupsEvents() {
        val switcher = AppRun.until(AppRun.launch(), EventSwitcherActivity::class.java)
        assertNotNull("the launcher reaches the event switcher", switcher)
        val list = switcher!!.findViewById<ListView>(R.id.listViewEvents)
        AppRun.idleUntil { list.adapter != null && list.adapter.count == 3 }
        val slugs = (0 until list.adapter.count).map { (list.adapter.getItem(it) as Conference).slug }
        assertEquals(setOf("expo", "members", "vip"), slugs.toSet())
    }
}
