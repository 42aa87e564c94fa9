/*
 * Reports the result of sending a question about an agenda item. Both paths first dismiss the
 * activity's progress indicator. Success then shows a short confirmation message, and failure
 * shows an alert titled with the generic error text and an OK button.
 */
package app.ui.callbacks

import app.network.auth.ResultCallback
import app.conference.ApiClient.ApiResponse
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.AgendaDetailActivity

class AgendaQuestionCallback(private val activity: AgendaDetailActivity) : ResultCallback<Any> {
    override fun onSuccess(response: Any?) {
        activity.dismissProgress()
        AppUtils.showMessage(activity, activity.getString(R.string.agenda_question_send_ok))
    }

    override fun onError(error: ApiResponse) {
        activity.dismissProgress()

        AppUtils.showAlert(activity, activity.getString(R.string.error),
                activity.getString(R.string.agenda_question_send_error), positiveText = activity.getString(R.string.ok))
    }
}
