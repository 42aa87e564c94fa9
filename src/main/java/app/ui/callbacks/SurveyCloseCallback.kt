/*
 * Handles the survey close request: the activity is told the survey closed whatever the outcome,
 * and only the error path also dismisses the progress indicator.
 */
package app.ui.callbacks

import app.conference.ApiClient
import app.network.auth.ResultCallback
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.SurveyActivity

class SurveyCloseCallback(private val activity: SurveyActivity) : ResultCallback<JSONObject?> {
    override fun onSuccess(data: JSONObject?) {
        activity.onSurveyClosed()
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.onSurveyClosed()
        activity.dismissProgress()
    }
}
