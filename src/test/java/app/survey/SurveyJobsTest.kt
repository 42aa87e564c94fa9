/*
 * Drives the expo event's surveys end to end. It opens a survey from its RecyclerView list,
 * answers through the views SurveyActivity exposes in answerViews, sends, and checks the app's
 * dialogs along with the submissions and starts that the server rule records. Helpers find a
 * question by the first visible text of its answer view's parent block, and tick answers by button
 * text. A question's error state is read from its block's background color. rows lays the list out
 * by hand before reading its children, and openSurvey opens the survey from the intent the list
 * starts.
 */
package app.survey

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.testing.AppRun
import app.testing.StandInServer
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.SurveyActivity
import pl.elnobex.mkonferencja.activities.SurveyResultsActivity
import pl.mkonferencja.mowievents.R

/** The surveys list (type 12), filling in a survey or quiz, sending it, and the results. */
@RunWith(RobolectricTestRunner::class)
class SurveyJobsTest {
    @get:Rule val server = StandInServer()

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    private fun expoAs(user: String, password: String) = AppRun.logIn(AppRun.openEvent(), user, password)

    /**
     * A RecyclerView creates child views only during layout, so it is measured and laid out in a
     * 600 by 8000 area before its children are read. Each row is joined into one string of its
     * visible texts.
     */
    private fun rows(list: RecyclerView): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 600, 8000)
        return (0 until list.childCount).map { AppRun.texts(list.getChildAt(it)).joinToString(" ") }
    }

    private fun click(list: RecyclerView, text: String) {
        // rows lists the children from the top, so the index is taken as the adapter position. If
        // no row matches, indexOfFirst gives -1 and the !! on the view holder fails.
        val i = rows(list).indexOfFirst { it.contains(text) }
        list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    /** Opens the surveys module and the survey named [name]: the intent and the survey screen. */
    private fun openSurvey(main: MainActivity, name: String): Pair<Intent, SurveyActivity> {
        main.openModule(main.getModule(12))
        assertTrue(AppRun.idleUntil { main.findViewById<RecyclerView?>(R.id.recyclerViewSurveys)?.let { rows(it).any { it.contains(name) } } == true })
        click(main.findViewById(R.id.recyclerViewSurveys), name)
        var intent: Intent? = null
        // The tap only records a started intent, which is captured here and opened by hand. It is
        // returned so the survey's result can later be handed back to the main screen.
        assertTrue(AppRun.idleUntil { app.nextStartedActivity?.also { intent = it } != null })
        val survey = AppRun.open(intent!!) as SurveyActivity
        assertTrue(AppRun.idleUntil { survey.answerViews.isNotEmpty() })
        return intent!! to survey
    }

    /**
     * first throws if no block's leading text starts with the question text.
     */
    private fun question(survey: SurveyActivity, text: String) = survey.answerViews.first {
        (it.parent as View).let { block -> AppRun.texts(block).first().startsWith(text) }
    }

    private fun choose(survey: SurveyActivity, question: String, vararg answers: String) {
        val group = question(survey, question) as RadioGroup
        for (i in 0 until group.childCount) {
            val button = group.getChildAt(i) as CompoundButton
            // Every button in the group is set, not only the wanted ones, so any earlier tick that
            // is not listed is cleared.
            button.isChecked = button.text in answers
        }
    }

    /**
     * A question counts as flagged only when its block background is a ColorDrawable in
     * survey_red; any other background reads as not red.
     */
    private fun isRed(survey: SurveyActivity, question: String) =
        ((question(survey, question).parent as View).background as? ColorDrawable)?.color == ContextCompat.getColor(survey, R.color.survey_red)

    /**
     * Only a dialog that is still showing counts, so a dismissed alert reads as none.
     */
    private fun latestAlert() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    private fun alertText() = latestAlert()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Before the first send the server may have no survey_submissions array, and that reads as an
     * empty one.
     */
    private fun submissions(): JsonArray = server.server.conference("expo").getAsJsonArray("survey_submissions") ?: JsonArray()

    @Test
    fun surveyIsFilledInSentAndItsResultsShown() {
        val main = expoAs("jan.kowalski@example.com", "participant2")
        val (intent, survey) = openSurvey(main, "Event feedback")
        choose(survey, "How do you rate the event?", "Excellent")
        choose(survey, "What did you come for?", "Talks", "Workshops")
        (question(survey, "Anything else?") as EditText).setText("More coffee")
        survey.findViewById<View>(R.id.buttonSurveySend).performClick()
        assertTrue(AppRun.idleUntil { alertText() == "Thank you for your answers" })
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.idleUntil { survey.isFinishing })
        assertEquals(1, submissions().size())
        // The free-text answer is stored in field a of the answer with id 3.
        assertEquals("More coffee", submissions()[0].asJsonObject.getAsJsonArray("answers")
            .map { it.asJsonObject }.first { it.get("id").asInt == 3 }.get("a").asString)

        // back on the list, the survey is done and gone from it
        shadowOf(main).receiveResult(intent, shadowOf(survey).resultCode, shadowOf(survey).resultIntent)
        // The result is fed back by hand because the survey was opened outside the main screen.
        // After that the list keeps only City quiz.
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewSurveys)
        assertTrue(AppRun.idleUntil { rows(list).size == 1 && rows(list)[0].contains("City quiz") })

        // the results, as the server counts them: survey, question, answer bars
        main.findViewById<View>(R.id.buttonResults).performClick()
        // Results open as a drill-down within one list: the survey, then its questions, then one
        // bar per answer.
        val results = AppRun.next(main) as SurveyResultsActivity
        val resultList = results.binding.recyclerViewSurveys
        assertTrue(AppRun.idleUntil { rows(resultList).any { it.contains("Event feedback") } })
        click(resultList, "Event feedback")
        assertTrue(AppRun.idleUntil { rows(resultList).any { it.contains("What did you come for?") } })
        click(resultList, "What did you come for?")
        assertTrue(AppRun.idleUntil { rows(resultList).size == 3 })
        val bars = rows(resultList)
        // Talks, which this submission ticked, shows 1 (50%). Networking, which it did not tick,
        // shows 0 (0%).
        assertTrue(bars.toString(), bars[0].contains("Talks") && bars[0].contains("1 (50%)"))
        assertTrue(bars.toString(), bars[2].contains("Networking") && bars[2].contains("0 (0%)"))
    }

    /** Sending is blocked while a required question is empty or a choice has too few or too many answers. */
    @Test
    fun sendingChecksRequiredAndAnswerCounts() {
        // filled in on another device: the list sync shows it as done
        server.server.conference("expo").getAsJsonArray("surveys")[1].asJsonObject.add("_filledBy", JsonArray().apply { add(101) })
        // The survey marked as filled on the server must not be listed for this user.
        val main = expoAs("ola.nowak@example.com", "participant1")
        val (_, survey) = openSurvey(main, "Event feedback")
        assertFalse(rows(main.findViewById(R.id.recyclerViewSurveys)).any { it.contains("City quiz") })
        val send = survey.findViewById<View>(R.id.buttonSurveySend)

        // Sending with nothing chosen flags the required rating question red and sends nothing.
        send.performClick()
        AppRun.pump()
        assertTrue(isRed(survey, "How do you rate the event?"))

        choose(survey, "How do you rate the event?", "Good")
        choose(survey, "What did you come for?", "Talks")
        send.performClick()
        AppRun.pump()
        assertFalse(isRed(survey, "How do you rate the event?"))
        // One ticked answer is too few for the choice question, so it stays red while the rating
        // question clears.
        assertTrue("too few answers", isRed(survey, "What did you come for?"))

        choose(survey, "What did you come for?", "Talks", "Workshops", "Networking")
        send.performClick()
        AppRun.pump()
        // Three answers are too many. Together with the single answer above, this leaves two as
        // the only count accepted, which the last send shows.
        assertTrue("too many answers", isRed(survey, "What did you come for?"))
        // A refused send shows no alert and stores no submission.
        assertEquals(null, alertText())
        assertEquals(0, submissions().size())

        choose(survey, "What did you come for?", "Talks", "Networking")
        send.performClick()
        assertTrue(AppRun.idleUntil { alertText() == "Thank you for your answers" })
        assertEquals(1, submissions().size())
    }

    /** A quiz tells the server it was started before its questions are shown, once; its scale question sends the value. */
    @Test
    fun quizStartIsSentBeforeAnswering() {
        val main = expoAs("ola.nowak@example.com", "participant1")
        // Counts the quiz starts recorded so far; it is zero while the server has no survey_starts
        // array.
        fun starts() = server.server.conference("expo").getAsJsonArray("survey_starts")?.size() ?: 0
        val (_, quiz) = openSurvey(main, "City quiz")
        assertEquals(1, starts())
        quiz.finish()
        // Reopening the same quiz records no second start, so the count stays at 1.
        val (_, again) = openSurvey(main, "City quiz")
        assertEquals(1, starts())

        choose(again, "Which city hosts the expo?", "Krakow")
        val scale = question(again, "How hard was it?") as RadioGroup
        // The scale question offers 1, 3 and 5 as radio buttons, in that order.
        assertEquals(listOf("1", "3", "5"), (0 until scale.childCount).map { (scale.getChildAt(it) as CompoundButton).text.toString() })
        choose(again, "How hard was it?", "3")
        again.findViewById<View>(R.id.buttonSurveySend).performClick()
        assertTrue(AppRun.idleUntil { alertText() == "Your score: 1/2" })
        // The scale answer, with question id 5, is sent as the number 3 rather than as a button
        // label.
        assertEquals(3, submissions()[0].asJsonObject.getAsJsonArray("answers").map { it.asJsonObject }.first { it.get("id").asInt == 5 }.get("a").asInt)
    }
}
