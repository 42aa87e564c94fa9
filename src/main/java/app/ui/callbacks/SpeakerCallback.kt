/*
 * Dismisses the progress indicator and refreshes the speaker screen once a request ends; success
 * and error are handled alike, and the result is ignored.
 */
package app.ui.callbacks

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import pl.elnobex.mkonferencja.activities.SpeakerActivity

class SpeakerCallback(private val activity: SpeakerActivity) : ResultCallback<Any?> {

    override fun onSuccess(result: Any?) {
        activity.dismissProgress()
        SpeakerActivity.refreshUi(activity)
    }

    override fun onError(error: ApiResponse) {
        activity.dismissProgress()
        SpeakerActivity.refreshUi(activity)
    }
}
