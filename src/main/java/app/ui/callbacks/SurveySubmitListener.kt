/*
 * Validates and submits the answers on a survey screen when its submit button is clicked. It first
 * rejects the click if the current time in seconds falls outside the survey's start and end
 * window. Otherwise it walks the activity's answerViews in order, building one JSON entry per
 * answered question and counting required or out-of-range questions as errors. Each question's
 * container is highlighted with a red colour or 0, and the screen scrolls to the first faulty one.
 * Submission through SurveySync happens only with no errors and at least one answer, and
 * SurveySubmitCallback handles the reply.
 */
package app.ui.callbacks

import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import app.conference.SurveySync
import app.model.Question
import app.model.Survey
import app.utils.AppUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.SurveyActivity

class SurveySubmitListener(
    private val activity: SurveyActivity,
    private val survey: Survey,
    private val startDate: String,
    private val endDate: String
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Seconds, not milliseconds, to match the survey's startDate and endDate values compared
        // below.
        val currentTimeMillis = System.currentTimeMillis() / 1000
        // endDate 0 means there is no end, so only "not started yet" blocks. Otherwise now must
        // lie within [startDate, endDate]. For example, start 1000, end 2000 and now 2500 is
        // blocked.
        if ((survey.startDate .let { startTime -> if (survey.endDate == 0L) currentTimeMillis < startTime else (startTime > currentTimeMillis || survey.endDate < currentTimeMillis) })) {
            // The alert shows the formatted start date and adds the "to" phrase only when the
            // formatted endDate string is not empty.
            AppUtils.showMessage(
                activity, activity.getString(
                    R.string.survey_date_alert,
                    startDate,
                    if (AppUtils.isEmpty(endDate)) "" else " " + activity.getString(
                        R.string.survey_date_alert_to,
                        endDate
                    )
                )
            )
        } else {
            val surveyId = survey.id
            AppUtils.hideKeyboard(activity)
            var numberErrors = 0
            val answerArray = JSONArray()
            // Views are matched by their exact class, so a subclass of AppCompatEditText or
            // RadioGroup falls through both branches and is silently ignored.
            for (answer in activity.answerViews) {
                // The original colour is stored as a tag on the question's parent view under
                // R.integer.surveyColor; a missing tag becomes 0 and is passed to
                // highlightQuestion with the new colour.
                val origColor: Int = (answer.parent as View).getTag(R.integer.surveyColor) as Int?
                    ?: 0
                if (answer.javaClass == AppCompatEditText::class.java) {
                    val question = answer.tag as Question
                    val editText = answer as EditText
                    var color = 0
                    // A required field with empty text is an error; an optional empty field adds
                    // nothing and is not an error.
                    if (question.isRequired && TextUtils.isEmpty(
                            AppUtils.getText(
                                editText
                            )
                        )
                    ) {
                        color = ContextCompat.getColor(activity, R.color.survey_red)
                        // Only the first error scrolls the screen, so the user lands on the
                        // topmost faulty question in answerViews order.
                        numberErrors++
                        if (numberErrors == 1) {
                            activity.scrollToView(answer.parent as View)
                        }
                    } else if (!TextUtils.isEmpty(AppUtils.getText(editText))) {
                        val obj = JSONObject()
                        try {
                            obj.put("id", question.id)
                            // Each entry has the form {"id": question id, "a": value}; here the
                            // value is the typed text.
                            obj.put("a", AppUtils.getText(editText))
                            answerArray.put(obj)
                        } catch (ignore: JSONException) {
                        }
                    }
                    activity.highlightQuestion(answer.getParent() as View, origColor, color)
                } else if (answer.javaClass == RadioGroup::class.java) {
                    val radioGroup = answer as RadioGroup
                    val question = radioGroup.tag as Question
                    when (question.questionType) {
                        // Reads the single checked radio button; checkedRadioButtonId is -1 when
                        // none is checked.
                        2 -> {
                            val selectedOptionId = radioGroup.checkedRadioButtonId
                            var color = 0
                            if (question.isRequired && selectedOptionId == -1) {
                                color = ContextCompat.getColor(activity, R.color.survey_red)
                                numberErrors++
                                if (numberErrors == 1) {
                                    activity.scrollToView(answer.parent as View)
                                }
                            } else if (selectedOptionId != -1) {
                                val checkedRadioButton =
                                    radioGroup.findViewById<View>(selectedOptionId) as RadioButton
                                val answerId = question.id
                                // The checked button's tag must hold an Int option code, which
                                // becomes the answer value.
                                val optionCode = checkedRadioButton.tag as Int
                                val obj = JSONObject()
                                try {
                                    obj.put("id", answerId)
                                    obj.put("a", optionCode)
                                    answerArray.put(obj)
                                } catch (ignore: JSONException) {
                                }
                            }
                            activity.highlightQuestion(
                                answer.getParent() as View, origColor, color
                            )
                        }
                        // Collects only CheckBox children of the group, skipping any other views,
                        // and gathers the tags of those that are checked.
                        3 -> {
                            val count = radioGroup.childCount
                            val list = ArrayList<View>()
                            for (i in 0 until count) {
                                val o = radioGroup.getChildAt(i)
                                if (o is CheckBox) {
                                    list.add(o)
                                }
                            }
                            val selected = JSONArray()
                            for (i in list.indices) {
                                val checkBox = list[i] as CheckBox
                                if (checkBox.isChecked) {
                                    selected.put(checkBox.tag)
                                }
                            }
                            val selectedCount = selected.length()
                            // An empty selection is an error only when required; an optional
                            // question with nothing checked is valid and adds no entry.
                            val emptyError = if (question.isRequired && selectedCount == 0) 1 else 0
                            val minError =
                                if (selectedCount > 0 && selectedCount < question.minAnswers) 1 else 0
                            val maxError =
                                if (selectedCount > 0 && question.maxAnswers > 0 && selectedCount > question.maxAnswers) 1 else 0
                            var color = 0
                            if (emptyError == 0 && minError == 0 && maxError == 0) {
                                if (selected.length() > 0) {
                                    val obj = JSONObject()
                                    try {
                                        obj.put("id", question.id)
                                        // The answer value here is a JSON array of the checked
                                        // boxes' tags.
                                        obj.put("a", selected)
                                        answerArray.put(obj)
                                    } catch (ignored: JSONException) {
                                    }
                                }
                            } else {
                                color = ContextCompat.getColor(activity, R.color.survey_red)
                                numberErrors++
                                if (numberErrors == 1) {
                                    activity.scrollToView(answer.parent as View)
                                }
                            }
                            activity.highlightQuestion(
                                answer.getParent() as View, origColor, color
                            )
                        }
                        // Handled the same way as type 2: one checked radio button, with its Int
                        // tag sent as the answer.
                        4 -> {
                            val selectedOptionId = radioGroup.checkedRadioButtonId
                            var color = 0
                            if (question.isRequired && selectedOptionId == -1) {
                                color = ContextCompat.getColor(activity, R.color.survey_red)
                                numberErrors++
                                if (numberErrors == 1) {
                                    activity.scrollToView(answer.parent as View)
                                }
                            } else if (selectedOptionId != -1) {
                                val checkedRadioButton =
                                    radioGroup.findViewById<View>(selectedOptionId) as RadioButton
                                val answerId = question.id
                                val optionCode = checkedRadioButton.tag as Int
                                val obj = JSONObject()
                                try {
                                    obj.put("id", answerId)
                                    obj.put("a", optionCode)
                                    answerArray.put(obj)
                                } catch (ignore: JSONException) {
                                }
                            }
                            activity.highlightQuestion(
                                answer.getParent() as View, origColor, color
                            )
                        }
                    }
                }
            }
            // Nothing is sent while any question is flagged; the red highlights are the only
            // feedback in that case.
            if (numberErrors <= 0) {
                if (answerArray.length() == 0) {
                    // Every question may be optional and left blank, which leaves answerArray
                    // empty and shows this message instead of sending.
                    AppUtils.showMessage(activity, activity.getString(R.string.survey_one_answer))
                } else {
                    activity.showProgressById(R.string.sending)
                    val surveySync = SurveySync(activity)
                    surveySync.submitAnswers(
                        surveyId,
                        (System.currentTimeMillis() - activity.openTime).toInt(),
                        answerArray.toString(),
                        SurveySubmitCallback(activity, surveySync)
                    )
                }
            }
        }
    }
}
