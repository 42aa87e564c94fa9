package app.meeting

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import app.agenda.AgendaFlow
import app.conference.ConferenceKtManager
import app.testing.AppRun
import app.testing.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.meeting.MeetingActivity
import pl.elnobex.mkonferencja.meeting.MeetingPreviewActivity
import pl.elnobex.mkonferencja.meeting.MeetingTimeSlotsActivity
import pl.mkonferencja.mowievents.R

/** B2B meetings and local reminders, from the launcher through the expo event. */
@RunWith(RobolectricTestRunner::class)
class MeetingJobsTest {
    @get:Rule val server = StandInServer()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored field, so the shadow is looked up again against the current
     * application each time it is read.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Jan's pending request to Ola, 13 May 2027 10:00 Warsaw time (stand-in data). */
    private val requestStart = 1810195200

    /** Ola, logged in, on the meetings module with her meetings synced. */
    private fun meetings(): Pair<MainActivity, MeetingsFragment> {
        val main = AgendaFlow.login(AgendaFlow.main(), "ola.nowak@example.com", "participant1")
        main.openModule(main.getModule(23))
        AppRun.pump()
        val fragment = main.currentFragment as MeetingsFragment
        // The range 0 to Int.MAX_VALUE takes in every stored meeting, so this waits until the
        // first sync has stored at least one.
        assertTrue(AppRun.idleUntil { MKApp.instance.meetingApi.getMeetingsInRange(0, Int.MAX_VALUE).isNotEmpty() })
        return main to fragment
    }

    /** Picks [text] in the list dialog the app shows. */
    private fun pick(text: String) {
        var list: android.widget.ListView? = null
        val found = AppRun.idleUntil {
            // The takeIf on isShowing skips a dialog that is already dismissed, such as the
            // previous pick's list, so the loop waits for the new one.
            list = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.listView
            list?.adapter?.let { a -> (0 until a.count).any { a.getItem(it).toString() == text } } == true
        }
        // The failure message lists the latest dialog and all of its items, so a renamed choice
        // can be seen in the test output.
        assertTrue("choice $text in ${ShadowDialog.getLatestDialog()} ${list?.adapter?.let { a -> (0 until a.count).map { a.getItem(it) } }}", found)
        // This finds the adapter index of the first matching item and clicks it there. A duplicate
        // label resolves to its first occurrence.
        val i = (0 until list!!.adapter.count).first { list!!.adapter.getItem(it).toString() == text }
        list!!.performItemClick(null, i, 0)
        AppRun.pump()
    }

    /** Fills the request form: Jan, Table 1, 12 May 2027, the first free term (9:00). */
    private fun fillRequest(form: MeetingActivity) {
        form.binding.participantInput.performClick()
        pick("Jan Kowalski")
        // Free terms are only known once a participant is chosen. The hour list later depends on
        // them, so the test waits before going on.
        assertTrue(AppRun.idleUntil { form.freeHours.isNotEmpty() })
        form.binding.placeInput.performClick()
        pick("Table 1")
        form.binding.dateInput.performClick()
        AppRun.pump()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).let {
            // DatePicker months are zero-based: 4 is May, as the date check two steps further
            // confirms with "12 May 2027".
            it.updateDate(2027, 4, 12)
            it.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        AppRun.pump()
        assertEquals("12 May 2027", form.binding.dateInput.text.toString())
        form.binding.startHourInput.performClick()
        pick("09:00 - 09:30")
    }

    @Test
    fun meetingIsRequestedWithAParticipantAtAPlaceAndTime() {
        val (main, fragment) = meetings()
        fragment.binding!!.addFab.performClick()
        val form = AppRun.next(main) as MeetingActivity
        fillRequest(form)
        form.binding.whyInput.setText("Talk about sync")
        form.binding.sendButton.performClick()
        assertTrue(AppRun.idleUntil { form.isFinishing })
        // the list reloads from the server: the request is there, 12 May 2027 9:00 Warsaw time
        assertTrue(AppRun.idleUntil { MKApp.instance.meetingApi.getMeetingsInRange(0, Int.MAX_VALUE).any { it.description == "Talk about sync" } })
        val meeting = MKApp.instance.meetingApi.getMeetingsInRange(0, Int.MAX_VALUE).first { it.description == "Talk about sync" }
        // A start of 1810105200 is 12 May 9:00, and 1810107000 is 1800 s (half an hour) later,
        // matching the picked "09:00 - 09:30". Place 1 is Table 1, and the status starts at 0.
        assertEquals(listOf(1810105200, 1810107000, 104, 1, 0), listOf(meeting.start, meeting.end, meeting.invited, meeting.placeId, meeting.meetingStatus))
    }

    @Test
    fun requestForATakenSlotGetsTheServersError() {
        val (main, fragment) = meetings()
        // two request forms filled from the same free terms: the second comes too late
        fragment.binding!!.addFab.performClick()
        val first = AppRun.next(main) as MeetingActivity
        fillRequest(first)
        fragment.binding!!.addFab.performClick()
        val second = AppRun.next(main) as MeetingActivity
        fillRequest(second)
        first.binding.sendButton.performClick()
        assertTrue(AppRun.idleUntil { first.isFinishing })
        second.binding.sendButton.performClick()
        // The server's refusal must reach the user as the error_meeting_in_exists text, and the
        // second form stays open so the user can pick again.
        assertTrue(AgendaFlow.shows(second, second.getString(R.string.error_meeting_in_exists)))
        assertTrue(!second.isFinishing)
    }

    /** Opens the preview of Jan's request from its day in the meetings list. */
    private fun preview(main: MainActivity, fragment: MeetingsFragment): MeetingPreviewActivity {
        val pager = fragment.binding!!.viewPager
        // The entries of days are in milliseconds, so they are divided by 1000 before being
        // compared with requestStart in seconds. The day found is the one whose 86400-second
        // window holds the request.
        val day = fragment.days.indexOfFirst { it / 1000 <= requestStart && requestStart < it / 1000 + 86400 }
        pager.setCurrentItem(day, false)
        var page: MeetingFragment? = null
        assertTrue(AppRun.idleUntil {
            // Robolectric does not lay views out by itself, and the pager creates its page
            // fragments only on layout, so it is measured on every poll.
            pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
            pager.layout(0, 0, 720, 1600)
            // FragmentStateAdapter tags each page "f" plus its item id, so this relies on the item
            // id being that day's value.
            page = fragment.childFragmentManager.findFragmentByTag("f" + fragment.days[day]) as? MeetingFragment
            (page?.content?.recyclerList?.adapter?.itemCount ?: 0) > 0
        })
        val list = page!!.content!!.recyclerList
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1600)
        // findViewHolderForAdapterPosition only finds laid-out holders, which is why the list is
        // measured just above.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cardViewMeeting).performClick()
        return AppRun.next(main) as MeetingPreviewActivity
    }

    private fun answer(main: MainActivity, fragment: MeetingsFragment, button: (MeetingPreviewActivity) -> View) {
        val preview = preview(main, fragment)
        // performClick also fires on hidden views, so visibility is checked first to prove that
        // the button is really offered.
        assertTrue(button(preview).isShown)
        button(preview).performClick()
        assertTrue(AppRun.idleUntil { preview.isFinishing })
    }

    @Test
    fun reschedulingSendsTheMeetingBackToTheOtherPerson() {
        val (main, fragment) = meetings()
        val preview = preview(main, fragment)
        // Changing opens the request form on top of the preview, with the participant, place and
        // date already set. Only the hour is picked again.
        preview.binding.changeButton.performClick()
        val form = AppRun.next(preview) as MeetingActivity
        assertTrue(AppRun.idleUntil { form.freeHours.isNotEmpty() })
        form.binding.startHourInput.performClick()
        pick("11:00 - 11:30")
        form.binding.sendButton.performClick()
        assertTrue(AppRun.idleUntil { form.isFinishing })
        assertTrue(AppRun.idleUntil {
            // single() also proves that rescheduling moves the meeting rather than adding one.
            // Example: 1810195200 + 3600 is 11:00, and awaitsFrom turns to 104, the same id the
            // booked-slots test queries.
            MKApp.instance.meetingApi.getMeetingsInRange(0, Int.MAX_VALUE).single().let { it.start == requestStart + 3600 && it.awaitsFrom == 104 }
        })
    }

    @Test
    fun acceptingSetsTheReminderAndDecliningCancelsIt() {
        val (main, fragment) = meetings()
        // The menu item is sent straight to the fragment, which turns meeting reminders on.
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.nav_notifi_meeting)) // reminders on
        assertTrue(alarms.scheduledAlarms.isEmpty()) // a pending request gets none

        answer(main, fragment) { it.binding.acceptButton }
        // The reminder is due 900 s (15 minutes) before the start, in milliseconds: (1810195200 −
        // 900) × 1000 = 1810194300000.
        assertTrue(AppRun.idleUntil { alarms.scheduledAlarms.any { it.triggerAtTime == (requestStart - 900) * 1000L } })
        // the alarm goes off: the registered receiver posts the reminder
        app.sendBroadcast(shadowOf(alarms.scheduledAlarms.single().operation).savedIntent)
        AppRun.pump()
        assertNotNull(notifications.getNotification(400001))

        // The same preview path then declines, and the scheduled alarm must be removed.
        answer(main, fragment) { it.binding.declineButton }
        assertTrue(AppRun.idleUntil { alarms.scheduledAlarms.isEmpty() })
    }

    @Test
    fun bookedSlotsDecodeStrictly() { // slots/get-booked.json is exactly {"blockedTerms":[...]}
        val (main, _) = meetings()
        // getUserTimeSlots(104) returns the response status and the decoded body, which is null
        // when it fails to decode, hence the !! below.
        val (status, booked) = runBlocking { ConferenceKtManager(main).getUserTimeSlots(104) }
        assertEquals(200, status.code)
        // The booked terms are the request's start and the start 900 s later.
        assertEquals(listOf(requestStart, requestStart + 900), booked!!.blockedTerms)
    }

    @Test
    fun favouriteAgendaItemsGetReminders() {
        // The agenda is used without logging in.
        val main = AgendaFlow.main()
        main.openModule(main.getModule(16))
        AppRun.pump()
        // With the favourites-only type, only items ticked as favourite get an alarm.
        main.findViewById<RadioGroup>(R.id.radioGroupNotifyType).check(R.id.notify_type_fav)
        val agenda = AgendaFlow.agenda(main)
        AgendaFlow.row(AgendaFlow.page(agenda, "Opening keynote"), "Opening keynote").findViewById<CheckBox>(R.id.chbFavorite).performClick()
        // Exactly one alarm must exist, 15 minutes before the keynote's start at 1810105200.
        assertTrue(AppRun.idleUntil { alarms.scheduledAlarms.map { it.triggerAtTime } == listOf((1810105200 - 900) * 1000L) })
        app.sendBroadcast(shadowOf(alarms.scheduledAlarms.single().operation).savedIntent)
        AppRun.pump()
        assertEquals("Opening keynote", notifications.getNotification(500001).extras.getString("android.title"))

        // "all items": every coming item gets one, the past webinar none
        main.openModule(main.getModule(16))
        AppRun.pump()
        main.findViewById<RadioGroup>(R.id.radioGroupNotifyType).check(R.id.notify_type_all)
        AgendaFlow.agenda(main)
        val starts = listOf(1810105200, 1810112400, 1810198800).map { (it - 900) * 1000L }
        assertTrue(AppRun.idleUntil { alarms.scheduledAlarms.map { it.triggerAtTime }.containsAll(starts) })
        // No alarm lies in the past, so the already-finished webinar gets none.
        assertTrue(alarms.scheduledAlarms.none { it.triggerAtTime < System.currentTimeMillis() })
    }

    @Test
    fun availabilityBlocksTheChosenSlots() { // for an event whose meeting type lets users set it
        val (main, _) = meetings()
        // Changing meetingType in memory and reopening the module rebuilds the fragment with the
        // availability button.
        MKApp.instance.appConfig!!.meetingType = 2
        main.openModule(main.getModule(23))
        AppRun.pump()
        main.findViewById<View>(R.id.buttonTime).performClick()
        val slots = AppRun.next(main) as MeetingTimeSlotsActivity
        // fragments is a sparse array, so its size() is used rather than a list's size.
        assertTrue(AppRun.idleUntil { slots.fragments.size() > 0 })
        val list = slots.fragments[0].requireView() as androidx.recyclerview.widget.RecyclerView
        assertTrue(AppRun.idleUntil { (list.adapter?.itemCount ?: 0) == 96 })
        // recreated by the system (a rotation): the restored day pages show their slots again
        val again = Robolectric.buildActivity(MeetingTimeSlotsActivity::class.java, slots.intent).setup().recreate().get()
        assertTrue(AppRun.idleUntil { again.fragments.size() > 0 && (again.fragments[0].requireView() as androidx.recyclerview.widget.RecyclerView).adapter?.itemCount == 96 })
        // The recreated copy is closed so that only the first screen saves.
        again.finish()
        for (position in listOf(40, 41)) {
            // A 100000-pixel height lays out every item, so each child index equals its adapter
            // position and getChildAt(40) exists.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 720, 100000)
            list.getChildAt(position).performClick()
        }
        val picked = slots.fragments[0].getSelectedSlots()!!.map { it.startTime }
        assertEquals(2, picked.size)
        slots.binding.buttonSave.performClick()
        assertTrue(AppRun.idleUntil { slots.isFinishing })
        // After saving, the server's user must list exactly the two picked start times as blocked
        // terms, in the same order.
        assertEquals(picked, runBlocking { ConferenceKtManager(main).getUser() }.user!!.blockedTerms)
    }
}
