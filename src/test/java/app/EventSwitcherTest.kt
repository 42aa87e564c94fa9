/*
 * Robolectric tests of the event switcher, run against the StandInServer rule's data. Before the
 * class runs, pastEvent copies the data file named by the stub.data system property, moves the
 * members event into the past and points the property at the copy; restore puts the original path
 * back after all tests. One test checks the default order, the order after picking the second sort
 * option and the list with past events hidden. The other saves and activates a second group, then
 * checks that a newly built switcher and the repository both report it.
 */
package app

import android.widget.CheckBox
import android.widget.RadioGroup
import app.conference.ConferenceRepository
import app.dialogs.EventsSortDialog
import app.model.ConferenceGroup
import app.model.Conference
import app.testing.AppRun
import app.testing.StandInServer
import com.google.gson.JsonParser
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.mkonferencja.mowievents.R
import java.io.File

/** The switcher lists the group's events, sorts them and hides past ones (the members event is moved into the past). */
@RunWith(RobolectricTestRunner::class)
class EventSwitcherTest {
    @get:Rule val server = StandInServer()

    @Test
    fun sortsAndHidesPastEvents() {
        val switcher = AppRun.until(AppRun.launch(), EventSwitcherActivity::class.java)!!
        // Collects the slugs of the first count adapter items, in adapter order.
        fun slugs(count: Int) = AppRun.events(switcher, count).adapter.let { a -> (0 until count).map { (a.getItem(it) as Conference).slug } }
        assertEquals(listOf("vip", "expo", "members"), slugs(3))

        shadowOf(switcher).clickMenuItem(R.id.action_sort)
        AppRun.pump()
        val dialog = switcher.supportFragmentManager.findFragmentByTag("DialogSort") as EventsSortDialog
        val radios = dialog.requireView().findViewById<RadioGroup>(R.id.radioGroupSort)
        // Checking the second radio button of the sort group reverses the order, as the next
        // assertion shows.
        radios.check(radios.getChildAt(1).id)
        assertEquals(listOf("members", "expo", "vip"), slugs(3))

        // Hiding old events drops members, whose dates pastEvent moved back, so two items are
        // left.
        dialog.requireView().findViewById<CheckBox>(R.id.checkBoxHideOldEvents).isChecked = true
        assertEquals(listOf("expo", "vip"), slugs(2))
    }

    @Test
    fun keepsTheGroupInUse() {
        val switcher = AppRun.until(AppRun.launch(), EventSwitcherActivity::class.java)!!
        AppRun.events(switcher, 3)
        // a second group (entered by its code) is the one in use when the switcher opens again
        val repository = MKApp.instance.conferenceRepository
        ConferenceRepository.GroupDatabase.saveGroup(repository.database, ConferenceGroup().apply { guid = "4242" })
        repository.setActiveGroup("4242")
        val again = Robolectric.buildActivity(EventSwitcherActivity::class.java).setup().get()
        // The new switcher fills savedGroup later, so the test idles until it is set.
        assertTrue(AppRun.idleUntil { again.savedGroup != null })
        assertEquals("4242", again.savedGroup!!.guid)
        assertEquals("4242", repository.getCurrentGroup()!!.guid)
    }

    companion object {
        private var data: String? = null

        @BeforeClass @JvmStatic
        fun pastEvent() {
            data = System.getProperty("stub.data")
            val root = JsonParser.parseString(File(data!!).readText()).asJsonObject
            val members = root.getAsJsonObject("conferences").getAsJsonObject("members")
            for (part in listOf("listing", "conference")) {
                members.getAsJsonObject(part).addProperty("startDate", "2020-06-02")
                members.getAsJsonObject(part).addProperty("endDate", "2020-06-02")
            }
            // The edited copy is deleted when the JVM exits; the original data file is never
            // written.
            val file = File.createTempFile("data", ".json").apply { deleteOnExit(); writeText(root.toString()) }
            System.setProperty("stub.data", file.path)
        }

        @AfterClass @JvmStatic
        fun restore() {
            System.setProperty("stub.data", data!!)
        }
    }
}
