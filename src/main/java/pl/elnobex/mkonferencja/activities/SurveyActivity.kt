package pl.elnobex.mkonferencja.activities

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.conference.DateFormats
import app.model.Survey
import app.ui.callbacks.SurveySubmitListener
import app.ui.callbacks.loadSurvey
import kotlinx.coroutines.launch
import pl.mkonferencja.mowievents.R

/**
 * Fills in one survey or quiz (extra "surveyId"). Each question gets a block with its text and an
 * answer view: a text field, a radio group of answers (type 2), a group of check boxes (type 3) or
 * a radio group of scale values (type 4). The answers are checked and sent by SurveySubmitListener;
 * a sent survey finishes the screen with RESULT_OK.
 */
class SurveyActivity : BaseActivity() {
    var surveyId = 0

    /** The answer view of each question, in the order shown; each one's tag is its Question. */
    val answerViews = ArrayList<View>()

    /** When the questions were shown, in milliseconds; the time taken is sent with the answers. */
    var openTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        surveyId = intent.getIntExtra("surveyId", 0)
        showProgressById(R.string.in_progress)
        lifecycleScope.launch { loadSurvey(this@SurveyActivity) }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }

    fun scrollToView(view: View) {
        findViewById<ScrollView>(R.id.scrollViewSurvey).smoothScrollTo(0, view.top)
    }

    /** Colours a question block with color, or back with its original colour when color is 0. */
    fun highlightQuestion(view: View, origColor: Int, color: Int) {
        view.setBackgroundColor(if (color != 0) color else origColor)
    }

    fun onSurveyClosed() {
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        @JvmStatic
        fun showSurvey(activity: SurveyActivity, survey: Survey) {
            activity.findViewById<TextView>(R.id.textViewSurveyDescription).text = survey.description
            val container = activity.findViewById<LinearLayout>(R.id.linearQuestions)
            container.removeAllViews()
            activity.answerViews.clear()
            val padding = (8 * activity.resources.displayMetrics.density).toInt()

            val questions = ArrayList(survey.questions ?: ArrayList())
            if (survey.shuffleQuestions == 1) questions.shuffle()
            for (question in questions) {
                val block = LinearLayout(activity)
                block.orientation = LinearLayout.VERTICAL
                block.setPadding(padding, padding, padding, padding)
                block.setTag(R.integer.surveyColor, Color.TRANSPARENT)
                val title = TextView(activity)
                title.text = if (question.isRequired) question.question + " *" else question.question
                block.addView(title)

                val answers = ArrayList(question.answers ?: ArrayList())
                if (survey.shuffleAnswers == 1) answers.shuffle()
                val answerView: View = when (question.questionType) {
                    2 -> RadioGroup(activity).also { group ->
                        for (answer in answers) group.addView(radioButton(activity, answer.answer, answer.id))
                    }
                    3 -> RadioGroup(activity).also { group ->
                        for (answer in answers) {
                            val checkBox = CheckBox(activity)
                            checkBox.text = answer.answer
                            checkBox.tag = answer.id
                            group.addView(checkBox)
                        }
                    }
                    4 -> RadioGroup(activity).also { group ->
                        group.orientation = RadioGroup.HORIZONTAL
                        var value = question.scaleFrom
                        while (value <= question.scaleTo) {
                            group.addView(radioButton(activity, value.toString(), value))
                            value += maxOf(1, question.scaleStep)
                        }
                    }
                    else -> AppCompatEditText(activity)
                }
                answerView.tag = question
                block.addView(answerView)
                container.addView(block)
                activity.answerViews.add(answerView)
            }

            val timeZone = activity.getTimeZone()
            val startDate = DateFormats.formatTimestamp(timeZone, survey.startDate.toInt(), DateFormats.dateTimeFormat)
            val endDate = DateFormats.formatTimestamp(timeZone, survey.endDate.toInt(), DateFormats.dateTimeFormat)
            activity.findViewById<View>(R.id.buttonSurveySend).setOnClickListener(SurveySubmitListener(activity, survey, startDate, endDate))
            activity.openTime = System.currentTimeMillis()
        }

        private fun radioButton(activity: SurveyActivity, text: String?, value: Int): RadioButton {
            val button = RadioButton(activity)
            button.id = View.generateViewId()
            button.text = text
            button.tag = value
            return button
        }
    }
}
