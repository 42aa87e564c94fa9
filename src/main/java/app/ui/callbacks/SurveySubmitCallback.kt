/*
 * Handles the server reply to a survey submission: progress is always dismissed, the survey is
 * marked answered on success and on error 1042, and the user sees a toast, an alert or an error
 * depending on the reply.
 */
package app.ui.callbacks

import android.app.Activity
import app.conference.ApiClient
import app.conference.SurveySync
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.SurveyActivity

class SurveySubmitCallback(private val activity: SurveyActivity, private val survey: SurveySync) : ResultCallback<JSONObject?> {
    override fun onSuccess(data: JSONObject?) {
        activity.dismissProgress()

        val surveyId = activity.surveyId
        survey.markSurveyAnswered(surveyId)

        val message = AppUtils.optStringOrNull(data, "message")
        // Without a server message the activity closes at once with RESULT_OK; with one, an alert
        // shows it and its OK button runs SurveyFinishAction.
        if (message.isNullOrEmpty()) {
            val msg = activity.getString(R.string.survey_send_ok)
            AppUtils.showToast(activity, msg)
            // Zamknij activity
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        } else {
            AppUtils.showAlert(activity, message = message,
                positiveText = activity.getString(R.string.ok),
                onPositive = SurveyFinishAction(activity))
        }
    }
    override fun onError(error: ApiClient.ApiResponse) {
        activity.dismissProgress()
        val json = error.body
        if (json != null) {
            val errorsArray = json.optJSONArray("errors")
            if ((errorsArray != null) && (errorsArray.length() > 0)) {

                val errorsString = errorsArray.toString()
                // A 1042 anywhere in the errors array text is treated like an answered survey: the
                // first error's message is shown, the survey is marked answered and RESULT_OK is
                // set, but the activity finishes only when OK is tapped.
                if (errorsString.contains("1042")) {
                    val errorJson = errorsArray.optJSONObject(0)
                    val message = AppUtils.optStringOrNull(errorJson, "message")
                    val okString = activity.getString(R.string.ok)

                    AppUtils.showAlert(activity, message = message, positiveText = okString,
                        onPositive = { activity.finish() })

                    val surveyId = activity.surveyId
                    survey.markSurveyAnswered(surveyId)
                    activity.setResult(Activity.RESULT_OK)
                    return
                }
            }

            // Reached when the errors array is missing, empty or holds no 1042.
            val msg = activity.getString(R.string.survey_send_error)
            AppUtils.showError(activity, msg)
        } else {
            val msg = activity.getString(R.string.error_connection)
            AppUtils.showError(activity, msg)
        }
    }
}
