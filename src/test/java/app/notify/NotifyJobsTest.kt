/*
 * Drives the notification screens of the event app under Robolectric, logging in as different
 * roles against the server started by the rule, and checks what each role sees and can send. The
 * helpers chain together. pushes opens the push module and waits until its first sync has listed a
 * known item. send goes from that module's button to the confirmed reset of the send form. back
 * finishes the send screen and hands its result to the main activity. Each test starts from a
 * login or from the plain main screen and relies on the accounts and items the server already
 * holds.
 */
package app.notify

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.RadioGroup
import app.adapters.PushAdapter
import app.admin.callbacks.PushDatePickerListener
import app.conference.EncryptedPrefs
import app.people.PeopleFlow
import app.people.PeopleFlow.alertText
import app.people.PeopleFlow.login
import app.people.PeopleFlow.module
import app.people.PeopleFlow.press
import app.screens.NotificationSettingsFragment
import app.screens.PushFragment
import app.testing.AppRun
import app.testing.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.PushConfigActivity
import pl.elnobex.mkonferencja.admin.AdminPushActivity
import pl.mkonferencja.mowievents.R
import java.util.Calendar

/** Notification jobs run from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class NotifyJobsTest {
    /**
     * JUnit creates a new test instance for each test, so every test runs against its own server
     * from this rule; the accounts and titles used below must exist in its data.
     */
    @get:Rule val server = StandInServer()

    /**
     * Expected messages are read from the app's own resources, so the checks follow the app's
     * wording rather than a hard-coded copy.
     */
    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * A null item list gives an empty list and a null item gives a null title, so the membership
     * checks below simply fail until data arrives instead of throwing.
     */
    private fun titles(push: PushFragment) = (push.content!!.list.adapter as PushAdapter).items.orEmpty().map { it?.title }

    private fun pushes(main: MainActivity): PushFragment {
        // Opening the module does not wait for the network; the wait on the next line is what
        // makes the list usable.
        val push = module<PushFragment>(main, 8)
        // Both conditions are needed: the known title shows the first sync has landed, and a
        // finished refresh means no reload is still about to replace the adapter's items.
        assertTrue(AppRun.idleUntil { "Programme online" in titles(push) && push.content?.swipeRefresh?.isRefreshing == false })
        return push
    }

    /** Opens the send screen from the fragment's button, fills it and sends after the confirmation. */
    private fun send(main: MainActivity, push: PushFragment, title: String, day: Calendar?): AdminPushActivity {
        // The button starts the send screen, taken as the next activity started from main.
        push.content!!.fab.performClick()
        val admin = AppRun.next(main) as AdminPushActivity
        // The recipient groups load asynchronously, so the form is filled only once they are
        // there.
        assertTrue(AppRun.idleUntil { admin.groups.isNotEmpty() })
        admin.binding.titleInput.setText(title)
        admin.binding.noteInput.setText("Room B instead of A")
        // A null day leaves the send date as the screen set it. Otherwise the listener is called
        // directly with no picker view, and Calendar's zero-based MONTH is passed as DatePicker
        // gives it.
        if (day != null) PushDatePickerListener(admin).onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        admin.binding.sendButton.performClick()
        // Sending first asks for confirmation: the pump lets the dialog show, and press taps its
        // positive button.
        AppRun.pump()
        press()
        // The form resetting is taken as the sign that the send finished; the activity is returned
        // so the caller can pass its result back.
        assertTrue(AppRun.idleUntil { admin.formReset })
        return admin
    }

    private fun back(main: MainActivity, from: Activity) {
        from.finish()
        // Robolectric does not deliver activity results by itself, so the finished screen's result
        // code and intent are handed to main as a device would.
        shadowOf(main).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        AppRun.pump()
    }

    /** Notifications are read, and only admins and pushers get the send button. */
    @Test
    fun notificationsAreReadWithoutSendButton() {
        val main = login("ola.nowak@example.com", "participant1")
        val push = pushes(main)
        val list = push.content!!.list
        assertTrue(AppRun.texts(list.adapter.getView(0, null, list)).contains("The full programme is now in the app."))
        assertEquals(View.INVISIBLE, push.content!!.text.visibility) // the empty-list text
        // A participant gets no send button at all: GONE, not just invisible.
        assertEquals(View.GONE, push.content!!.fab.visibility)
    }

    /** A topic chosen on the tags screen is kept and shown again; the reminder setting is kept as notify_type. */
    @Test
    fun topicsAndReminderSettingAreKept() {
        val main = PeopleFlow.main()
        val push = pushes(main)
        // Without any login the topics button is still shown.
        assertEquals(View.VISIBLE, push.content!!.button.visibility)
        push.content!!.button.performClick()
        val config = AppRun.next(main) as PushConfigActivity
        val tags = config.findViewById<ListView>(R.id.listViewTags)
        // The tags load asynchronously, and the server's data has exactly one topic.
        assertTrue(AppRun.idleUntil { (tags.adapter?.count ?: 0) == 1 })
        tags.performItemClick(tags.adapter.getView(0, null, tags), 0, 0)
        // Checking a topic stores a config entry keyed by NotificationTag_ plus the tag, whose
        // value is the tag itself.
        assertEquals("agenda-changes", MKApp.instance.appConfig!!.getConfigString("NotificationTag_agenda-changes", null))
        push.content!!.button.performClick()
        val again = AppRun.next(main) as PushConfigActivity
        val tags2 = again.findViewById<ListView>(R.id.listViewTags)
        assertTrue(AppRun.idleUntil { (tags2.adapter?.count ?: 0) == 1 })
        // Reopening the screen reads that entry back, so the row starts checked.
        assertTrue(tags2.isItemChecked(0))
        tags2.performItemClick(tags2.adapter.getView(0, null, tags2), 0, 0)
        // A second click unchecks the topic and removes the entry, so the lookup falls back to its
        // null default.
        assertNull(MKApp.instance.appConfig!!.getConfigString("NotificationTag_agenda-changes", null))

        val settings = module<NotificationSettingsFragment>(main, 16)
        // The settings content is a RadioGroup; checking a button stores a value named like that
        // button's id under notify_type.
        settings.content!!.check(R.id.notify_type_fav)
        // The preferences file is per event: config_ followed by the conference id.
        val prefs = EncryptedPrefs("config_" + MKApp.instance.config.conferenceId, false)
        assertEquals("notify_type_fav", prefs.getString("notify_type", null))
        // Switching to another module and back builds a new settings fragment, so the checked
        // button below comes from the stored value.
        module<PushFragment>(main, 8)
        val reopened = module<NotificationSettingsFragment>(main, 16)
        assertEquals(R.id.notify_type_fav, (reopened.content as RadioGroup).checkedRadioButtonId)
    }

    /** A pusher sends a notification now; the stand-in stores it and the next sync lists it. */
    @Test
    fun pusherSendsNotification() {
        val main = login("pusher@example.com", "pusher1")
        val push = pushes(main)
        assertEquals(View.VISIBLE, push.content!!.fab.visibility)
        // A null day sends without choosing a date.
        val admin = send(main, push, "Room change", null)
        back(main, admin)
        // The new title shows only after the list syncs again once the result has been handed
        // back.
        assertTrue(AppRun.idleUntil { "Room change" in titles(push) })
    }

    /** An admin gets the send button too; a push with no title is refused before anything is sent. */
    @Test
    fun pushWithoutTitleIsRefused() {
        val main = login("admin@example.com", "admin1")
        val push = pushes(main)
        assertEquals(View.VISIBLE, push.content!!.fab.visibility)
        push.content!!.fab.performClick()
        val admin = AppRun.next(main) as AdminPushActivity
        // Only the note is filled; the title stays empty.
        admin.binding.noteInput.setText("No title here")
        admin.binding.sendButton.performClick()
        AppRun.pump()
        // The refusal is an alert with the empty-title message, and no confirmation is pressed.
        assertEquals(str(R.string.error_empty_title), alertText())
    }

    /** A date in the past goes out at once and is listed; a date ahead waits. */
    @Test
    fun pastDateIsListedAtOnceFutureDateWaits() {
        val main = login("pusher@example.com", "pusher1")
        val push = pushes(main)
        // Calendar.add rolls over month and year bounds, so yesterday is valid on the first day of
        // a month too.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        back(main, send(main, push, "Yesterday's news", yesterday))
        assertTrue(AppRun.idleUntil { "Yesterday's news" in titles(push) })
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        back(main, send(main, push, "Tomorrow's news", tomorrow))
        // The future push must stay unlisted even after an explicit reload. The refresh started by
        // back finishes first, then reloadPushes runs another sync, and the last pump flushes any
        // pending adapter update before the check.
        assertTrue(AppRun.idleUntil { push.content?.swipeRefresh?.isRefreshing == false })
        push.reloadPushes()
        assertTrue(AppRun.idleUntil { push.content?.swipeRefresh?.isRefreshing == false })
        AppRun.pump()
        assertFalse("Tomorrow's news" in titles(push))
    }
}
