/*
 * Handles the result of a speaker request sent from SpeakerActivity. Success and error are treated
 * alike: the progress indicator is dismissed and the speaker is refreshed, so the screen reloads
 * after either outcome.
 */
package app.ui.callbacks

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.SpeakerActivity

class SpeakerRequestCallback(private val activity: SpeakerActivity) : ResultCallback<JSONObject> {

    override fun onSuccess(result: JSONObject?) {
        activity.dismissProgress()
        activity.refreshSpeaker()
    }

    override fun onError(error: ApiResponse) {
        activity.dismissProgress()
        activity.refreshSpeaker()
    }
}
