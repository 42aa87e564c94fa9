/*
 * Reacts to the result of sending feedback, first dismissing the fragment's progress indicator
 * either way. On success it clears the first text field of the screen's binding and shows a
 * confirmation; on error it shows an alert with a single OK button.
 */
package app.screens

import app.network.auth.ResultCallback
import app.conference.ApiClient.ApiResponse
import app.ui.binding.EditSearchBinding
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R

internal class FeedbackCallback(val fragment: FeedbackFragment) : ResultCallback<Any?> {
    override fun onSuccess(response: Any?) {
        val json = response as JSONObject?
        fragment.dismissProgress()

        val binding = fragment.content as EditSearchBinding?
        binding?.firstEditText?.setText(null)

        AppUtils.showMessage(fragment, fragment.getString(R.string.alert_feedback_success))
    }

    override fun onError(error: ApiResponse) {
        fragment.dismissProgress()

        AppUtils.showAlert(
            fragment,
            fragment.getString(R.string.error),
            fragment.getString(R.string.agenda_rated_send_error),
            positiveText = fragment.getString(R.string.ok)
        )
    }

}
