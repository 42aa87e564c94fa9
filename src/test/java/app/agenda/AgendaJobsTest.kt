package app.agenda

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.account.Account
import app.account.Account.conference
import app.agenda.AgendaFlow.agenda
import app.agenda.AgendaFlow.login
import app.agenda.AgendaFlow.main
import app.agenda.AgendaFlow.page
import app.agenda.AgendaFlow.row
import app.agenda.AgendaFlow.shows
import app.agenda.AgendaFlow.titles
import app.dialogs.AskQuestionDialog
import app.dialogs.LoginRequiredDialog
import app.dialogs.RatingDialog
import app.screens.AgendaFragment
import app.screens.AgendaFragment2
import app.testing.AppRun
import app.testing.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import pl.elnobex.mkonferencja.activities.AgendaDetailActivity
import pl.elnobex.mkonferencja.activities.AgendaQuestionsActivity
import pl.elnobex.mkonferencja.activities.LoginActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.SpeakerActivity
import pl.elnobex.mkonferencja.activities.SurveyActivity
import pl.elnobex.mkonferencja.activities.VideoActivity
import pl.mkonferencja.mowievents.R
import stubs.server.StubServer

/** The agenda jobs, each from the launcher through the expo event's agenda module. */
@RunWith(RobolectricTestRunner::class)
class AgendaJobsTest {
    @get:Rule val server = StandInServer()
    /**
     * Stays null unless a test called Account.serveEdited, and then holds that server so it can be
     * stopped after the test.
     */
    private var edited: StubServer? = null

    /**
     * Runs after each test, passed or failed, so altered data never reaches the next test.
     */
    @After fun stopEdited() {
        edited?.stop()
    }

    /**
     * These titles are matched exactly by every lookup, so changing them in the stub data breaks
     * each test that uses them.
     */
    private val keynote = "Opening keynote"
    private val workshop = "Workshop: offline-first apps"

    /**
     * The most recent dialog of any kind, cast to AlertDialog; it is only meaningful right after
     * an action that opens one has been pumped.
     */
    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Pumps first so the pending fragment transaction is committed, then takes the AlertDialog of
     * the fragment tagged Dialog in manager. Dialogs shown from a fragment need that fragment's
     * childFragmentManager to be passed in.
     */
    private fun dialog(activity: androidx.fragment.app.FragmentActivity, manager: androidx.fragment.app.FragmentManager = activity.supportFragmentManager): AlertDialog {
        AppRun.pump()
        return ((manager.findFragmentByTag("Dialog") as DialogFragment).dialog as AlertDialog)
    }

    /** From the agenda list to the detail screen of [title]. */
    private fun details(main: MainActivity, title: String): AgendaDetailActivity {
        val agenda = agenda(main)
        // page switches the pager to the title's day and lays it out, so the row exists before it
        // is clicked.
        row(page(agenda, title), title).performClick()
        return AppRun.next(main) as AgendaDetailActivity
    }

    @Test
    fun agendaShowsItsDaysFromTheServer() {
        val agenda = agenda(main())
        // three days; the VIP breakfast belongs to the VIP group only
        assertEquals(listOf(listOf("Warm-up webinar (recorded)"), listOf(keynote, workshop), listOf("Workshop: design systems")), titles(agenda))
        // page and row lay out the pager and list at a fixed size, so the row's view holder exists
        // before its texts are read.
        val page = page(agenda, workshop)
        val texts = AppRun.texts(row(page, workshop))
        // The row must show its room, the seat count 1/3 and a speaker's name, and on failure the
        // message lists every text found.
        assertTrue(texts.toString(), texts.containsAll(listOf(workshop, "Room B", "1/3")) && texts.any { "Jan Kowalski" in it })
    }

    @Test
    fun searchCategoryTagAndFavouriteFiltersNarrowTheDays() {
        val agenda = agenda(main())
        // The search ignores case: an upper-case query still finds both workshops, and the days
        // left without a match drop out of the pager.
        agenda.searchView!!.setQuery("WORKSHOP", false)
        assertTrue(AppRun.idleUntil { titles(agenda) == listOf(listOf(workshop), listOf("Workshop: design systems")) })
        agenda.searchView!!.setQuery("", false)
        // Clearing the query brings all three days back.
        assertTrue(AppRun.idleUntil { titles(agenda).size == 3 })

        // category filter: untick "Workshops"
        agenda.onOptionsItemSelected(RoboMenuItem(R.id.nav_filter))
        // The filter dialog belongs to the agenda fragment, so it is looked up through that
        // fragment's child manager.
        val filters = dialog(agenda.requireActivity(), agenda.childFragmentManager).findViewById<ListView>(R.id.listViewFilters)!!
        // Finds the row whose checkbox reads Workshops by building each adapter view afresh, so no
        // position is assumed.
        val workshops = (0 until filters.adapter.count).first { filters.adapter.getView(it, null, filters).let { v -> (v.findViewById<CheckBox>(R.id.checkBoxName).text == "Workshops") } }
        // its indicator has the category's colour ("2e7d32" as sent)
        assertEquals(Color.parseColor("#2e7d32"), (filters.adapter.getView(workshops, null, filters).findViewById<android.view.View>(R.id.frameIndicator).background as ColorDrawable).color)
        filters.adapter.getView(workshops, null, filters).performClick()
        // Unticking Workshops leaves the first day and the keynote, and the third day, which held
        // only a workshop, drops out.
        assertTrue(AppRun.idleUntil { titles(agenda) == listOf(listOf("Warm-up webinar (recorded)"), listOf(keynote)) })
        // A second click ticks the category again.
        filters.adapter.getView(workshops, null, filters).performClick()
        assertTrue(AppRun.idleUntil { titles(agenda).size == 3 })

        // tag search: picking a tag searches for its name
        agenda.onOptionsItemSelected(RoboMenuItem(R.id.nav_tag))
        AppRun.pump()
        alert().listView.performItemClick(null, 0, 0) // "developer": no item mentions it
        // With no match the pager holds no days, and the empty-state text shows instead.
        assertTrue(AppRun.idleUntil { titles(agenda).isEmpty() })
        assertTrue(agenda.binding!!.emptyState.textView.isShown)
        agenda.searchView!!.setQuery("", false)
        assertTrue(AppRun.idleUntil { titles(agenda).size == 3 })

        // favourites only
        val page = page(agenda, keynote)
        row(page, keynote).findViewById<CheckBox>(R.id.chbFavorite).performClick()
        // Selecting nav_agenda leaves only the favourite keynote, and nav_agenda_favorite then
        // brings all three days back.
        agenda.onOptionsItemSelected(RoboMenuItem(R.id.nav_agenda))
        assertTrue(AppRun.idleUntil { titles(agenda) == listOf(listOf(keynote)) })
        agenda.onOptionsItemSelected(RoboMenuItem(R.id.nav_agenda_favorite))
        assertTrue(AppRun.idleUntil { titles(agenda).size == 3 })
    }

    @Test
    fun speakerWithoutCategoriesStillLetsTheAgendaSync() {
        // Removes speaker_categories from the first speaker; the name still reaching the workshop
        // row shows that the sync finished despite the missing field.
        edited = Account.serveEdited { it.conference("expo").getJSONArray("speakers").getJSONObject(0).remove("speaker_categories") }
        val agenda = agenda(main())
        assertTrue(AppRun.texts(row(page(agenda, workshop), workshop)).any { "Jan Kowalski" in it })
    }

    @Test
    fun userInTwoAgendaGroupsPicksOne() {
        val main = login(main(), "admin@example.com", "admin1")
        main.openModule(main.getModule(3))
        // This account belongs to two agenda groups, so the module first shows AgendaFragment2
        // with one row per group instead of the days.
        assertTrue(AppRun.idleUntil { (main.currentFragment as? AgendaFragment2)?.content?.listView?.adapter?.count == 2 })
        val list = (main.currentFragment as AgendaFragment2).content!!.listView
        // Finds the VIP group by its texts rather than by its position.
        val vip = (0 until list.adapter.count).first { "VIP" in AppRun.texts(list.adapter.getView(it, null, list)) }
        list.performItemClick(null, vip, 0)
        AppRun.pump()
        // single also asserts that exactly one AgendaFragment was added.
        val agenda = main.supportFragmentManager.fragments.filterIsInstance<AgendaFragment>().single()
        assertTrue(AppRun.idleUntil { titles(agenda).flatten().contains("VIP breakfast") })
        // The VIP group's agenda has the VIP breakfast and lacks the other group's networking
        // lunch.
        assertTrue("Attendees' networking lunch" !in titles(agenda).flatten())
    }

    @Test
    fun favouriteIsStored() {
        val agenda = agenda(main())
        row(page(agenda, workshop), workshop).findViewById<CheckBox>(R.id.chbFavorite).performClick()
        // Reads the app's SQLite database directly instead of going through the app's own
        // favourites code.
        val db = MKApp.instance.database.readableDatabase
        assertTrue(AppRun.idleUntil {
            // Exactly one row must exist, holding agenda item id 2, the id that registering the
            // workshop also records in the config store.
            db.rawQuery("SELECT idAgendaItem FROM AgendaFavorites", null).use { it.count == 1 && it.moveToFirst() && it.getInt(0) == 2 }
        })
    }

    /** Ola asks for [places] seats of the workshop (2 of its 3 are taken) from the agenda list. */
    private fun register(places: Int): Pair<MainActivity, AgendaFragment> {
        val main = login(main(), "ola.nowak@example.com", "participant1")
        val agenda = agenda(main)
        // Before registering, the row reads 1/3; the helper's premise is two of the three seats
        // already taken.
        assertTrue(AppRun.texts(row(page(agenda, workshop), workshop)).contains("1/3"))
        row(page(agenda, workshop), workshop).findViewById<ImageButton>(R.id.imageButtonRegister).performClick()
        val dialog = dialog(main)
        // The number of seats is typed as text into the dialog's input before confirming.
        dialog.findViewById<EditText>(R.id.editTextInput)!!.append("$places")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return main to agenda
    }

    @Test
    fun registeringTakesTheChosenSeats() {
        val (_, agenda) = register(1)
        // Taking the last free seat changes the row to 0/3.
        assertTrue(AppRun.idleUntil { "0/3" in AppRun.texts(row(page(agenda, workshop), workshop)) })
        // The config store keeps the registered item ids under myAgendaItems, here only the
        // workshop's id.
        assertEquals("[2]", MKApp.instance.appConfig!!.configStore.getString("myAgendaItems", ""))
    }

    @Test
    fun registeringWhenTheSeatsAreGoneShowsTheServersError() {
        val (main, agenda) = register(2)
        // Asking for two seats when one is free brings up the server's error, and the count stays
        // at 1/3.
        assertTrue(shows(main, main.getString(R.string.error_no_free_place_agenda)))
        assertTrue("1/3" in AppRun.texts(row(page(agenda, workshop), workshop)))
    }

    @Test
    fun guestIsSentToLoginBeforeRegistering() {
        // Builds a second detail screen from the intent of the list click, through a controller so
        // that the test can recreate it later.
        val screen = Robolectric.buildActivity(AgendaDetailActivity::class.java, details(main(), workshop).intent).setup()
        fun loginDialog(): LoginRequiredDialog {
            // Pumps so that the dialog fragment is added before it is looked up by tag.
            AppRun.pump()
            return screen.get().supportFragmentManager.findFragmentByTag("DialogLoginRequired") as LoginRequiredDialog
        }
        screen.get().binding.buttonRegister.performClick()
        loginDialog().requireView().findViewById<View>(R.id.buttonDialogLogin).performClick()
        // As a guest, Register opens the login-required dialog, and its login button starts
        // LoginActivity.
        assertTrue(AppRun.next(screen.get()) is LoginActivity)
        // the system recreates the screen while the dialog shows: its login button only closes it
        screen.get().binding.buttonRegister.performClick()
        loginDialog()
        // recreate destroys and rebuilds the activity; the dialog comes back through the fragment
        // manager and is looked up again, because the old instance is gone.
        screen.recreate()
        val restored = loginDialog()
        restored.requireView().findViewById<View>(R.id.buttonDialogLogin).performClick()
        AppRun.pump()
        assertFalse(restored.isAdded)
    }

    @Test
    fun detailsShowTheSpeakersWhoOpenTheirPage() {
        val main = main()
        val details = details(main, keynote)
        val texts = AppRun.texts(details).joinToString("|")
        // The joined texts must hold the title, room, category and description, and the joined
        // string doubles as the failure message.
        assertTrue(texts, listOf(keynote, "Main Hall", "Talks", "Welcome and the state of event apps.").all { it in texts })
        // The speakers load after the screen opens, so the test waits for children in
        // linearSpeakersContent.
        assertTrue(AppRun.idleUntil { details.binding.linearSpeakersContent.childCount > 0 })
        // Skips children with no tag and takes the first tagged one as the speaker row.
        val speaker = (0 until details.binding.linearSpeakersContent.childCount).map { details.binding.linearSpeakersContent.getChildAt(it) }.first { it.tag != null }
        assertTrue(AppRun.texts(speaker).any { "Jan Kowalski" in it })
        speaker.performClick()
        assertTrue(AppRun.next(details) is SpeakerActivity)
        // the item's own survey, kept out of the surveys list
        assertTrue(AppRun.idleUntil { details.binding.surveyContainer.childCount == 1 })
        assertTrue(AppRun.texts(details.binding.surveyContainer).contains("Keynote feedback"))
        details.binding.surveyContainer.getChildAt(0).performClick()
        assertTrue(AppRun.next(details) is SurveyActivity)
    }

    @Test
    fun questionIsSentAndListed() {
        val main = login(main(), "ola.nowak@example.com", "participant1")
        val details = details(main, keynote)
        details.binding.buttonAsk.performClick()
        val ask = dialog(details)
        ask.findViewById<EditText>(R.id.editTextQuestionComment)!!.setText("Will there be a recording?")
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The send confirmation has to show on the detail screen, whether in a view, a snackbar or
        // an alert.
        assertTrue(shows(details, details.getString(R.string.agenda_question_send_ok)))

        details.binding.buttonQuestions.performClick()
        val questions = AppRun.next(details) as AgendaQuestionsActivity
        // The questions screen loads its list from the server, so the sent question showing up
        // there shows it was stored.
        assertTrue(AppRun.idleUntil { questions.adapter!!.items.map { it.question } == listOf("Will there be a recording?") })
    }

    @Test
    fun ratingIsSentAndKept() {
        val main = login(main(), "ola.nowak@example.com", "participant1")
        val details = details(main, "Warm-up webinar (recorded)")
        details.binding.buttonRate.performClick()
        val rate = dialog(details)
        // Sets the rating on the RatingBar directly instead of by touch.
        rate.findViewById<android.widget.RatingBar>(R.id.ratingBarRate)!!.rating = 4f
        rate.findViewById<EditText>(R.id.editTextRateComment)!!.setText("Clear and useful")
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(shows(details, details.getString(R.string.agenda_rated_send_ok)))
        // After sending, the button label shows the rating through the agenda_rated format with 4.
        assertEquals(details.getString(R.string.agenda_rated, 4), details.binding.buttonRate.text.toString())
        // The activity's prefs keep the rating under agenda_rate_5, the key the screen uses for
        // this item.
        assertEquals(4, details.prefs.getInt("agenda_rate_5", 0))
    }

    @Test
    fun ratingBeforeTheItemStartsIsRefused() {
        val main = login(main(), "ola.nowak@example.com", "participant1")
        val details = details(main, keynote)
        details.binding.buttonRate.performClick()
        val rate = dialog(details)
        rate.findViewById<android.widget.RatingBar>(R.id.ratingBarRate)!!.rating = 5f
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Builds the expected opening time with DateFormats and the event's timezone from the
        // screen's config, so the message can be compared text for text.
        val opens = app.conference.DateFormats.formatTimestamp(details.appConfig?.timezone, 1810105200, app.conference.DateFormats.dateTimeFormat)
        assertTrue(shows(details, details.getString(R.string.error_rate_not_yet, opens)))
        // A refused rating stores nothing: agenda_rate_1 stays at the default of 0.
        assertEquals(0, details.prefs.getInt("agenda_rate_1", 0))
    }

    @Test
    fun questionVoteCountsOnce() {
        val main = login(main(), "ola.nowak@example.com", "participant1")
        val details = details(main, "Warm-up webinar (recorded)")
        details.binding.buttonQuestions.performClick()
        val questions = AppRun.next(details) as AgendaQuestionsActivity
        assertTrue(AppRun.idleUntil { questions.adapter!!.items.size == 1 })
        val list: RecyclerView = questions.binding.recyclerView
        fun vote() {
            // measure(0, 0) passes unspecified size specs, and the fixed layout that follows makes
            // the first view holder exist before its vote button is clicked.
            list.measure(0, 0); list.layout(0, 0, 720, 1600)
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.buttonQuestionVote).performClick()
        }
        vote()
        // One vote must bring the count to 2.
        assertTrue(AppRun.idleUntil { questions.adapter!!.items[0].votes == 2 })
        vote()
        // A second vote is refused with error_vote_already, and the count stays at 2.
        assertTrue(shows(questions, questions.getString(R.string.error_vote_already)))
        assertEquals(2, questions.adapter!!.items[0].votes)
    }

    @Test
    fun moderatorHidesAQuestion() {
        val main = login(main(), "admin@example.com", "admin1")
        main.openModule(main.getModule(3))
        assertTrue(AppRun.idleUntil { (main.currentFragment as? AgendaFragment2)?.content?.listView?.adapter?.count == 2 })
        (main.currentFragment as AgendaFragment2).content!!.listView.performItemClick(null, 0, 0)
        AppRun.pump()
        // Takes the most recently added AgendaFragment, the one for the group just picked.
        val agenda = main.supportFragmentManager.fragments.filterIsInstance<AgendaFragment>().last()
        assertTrue(AppRun.idleUntil { titles(agenda).isNotEmpty() })
        val title = "Warm-up webinar (recorded)"
        row(page(agenda, title), title).performClick()
        val details = AppRun.next(main) as AgendaDetailActivity
        details.binding.buttonQuestions.performClick()
        val questions = AppRun.next(details) as AgendaQuestionsActivity
        assertTrue(AppRun.idleUntil { questions.adapter!!.items.size == 1 })
        val list: RecyclerView = questions.binding.recyclerView
        list.measure(0, 0); list.layout(0, 0, 720, 1600)
        // The status button of the first question changes its state; 0 is the state expected after
        // the moderator hides it.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.buttonQuestionStatus).performClick()
        assertTrue(AppRun.idleUntil { questions.adapter!!.items[0].state == 0 })
        // reloaded from the server: a moderator still sees it, now hidden
        questions.loadQuestions()
        // singleOrNull also checks that the reload still lists exactly one question.
        assertTrue(AppRun.idleUntil { questions.adapter!!.items.singleOrNull()?.state == 0 })
    }

    @Test
    fun zoomStreamOpensByIntent() {
        val main = main()
        val details = details(main, keynote)
        assertTrue(details.binding.buttonStream.isShown)
        details.binding.buttonStream.performClick()
        AppRun.pump()
        // no app takes zoomus links here: the app offers to install one
        assertTrue(shows(details, details.getString(R.string.zoom_required)))

        // Registers an app for this exact zoomus URI so the package manager finds one, and the
        // second click then starts an activity with that URI.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("zoomus://zoom.us/join?confno=main-stage&pwd=")),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "zoom"; name = "Join" } })
        details.binding.buttonStream.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The URI handed to the system is exactly the one registered above.
        assertEquals("zoomus://zoom.us/join?confno=main-stage&pwd=", started.dataString)
    }

    @Test
    fun videoStreamPlaysBesideItsChat() {
        val main = login(main(), "ola.nowak@example.com", "participant1")
        val details = details(main, "Warm-up webinar (recorded)")
        details.binding.buttonStream.performClick()
        val video = AppRun.next(details) as VideoActivity
        // The video URL must end with the recorded item's file path.
        assertTrue(video.intent.getStringExtra("url")!!.endsWith("/files/warm-up.mp4"))
        // The progress bar turning GONE is taken as the player being ready.
        assertTrue(AppRun.idleUntil { video.binding.progressBar.visibility == android.view.View.GONE })
        // The chat fragment is already added beside the video, before the chat button is pressed.
        assertTrue(video.supportFragmentManager.findFragmentByTag("ChatFragment") != null)
        video.findViewById<android.view.View>(R.id.buttonChat).performClick()
        // Pressing the chat button brings the chat container to full opacity.
        assertTrue(AppRun.idleUntil { video.findViewById<android.view.View>(R.id.container).alpha == 1f })
    }
}
