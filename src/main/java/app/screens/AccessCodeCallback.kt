/*
 * Handles the result of an event access-code request. On success it hides the progress indicator,
 * records in encrypted preferences that this event's code was confirmed, and opens the conference.
 * On error it chooses an alert message, where each later check overrides the earlier ones.
 */
package app.screens

import org.json.JSONObject
import app.conference.ApiClient
import app.model.Conference
import app.network.auth.ResultCallback
import app.conference.EncryptedPrefs
import pl.mkonferencja.mowievents.R
import app.utils.AppUtils.showAlert

class AccessCodeCallback(val fragment: EventsListFragment, val event: Conference) : ResultCallback<JSONObject?> {

    override fun onSuccess(res: JSONObject?) {
        fragment.dismissProgress()
        // The preference file name includes the event slug, so the confirmation flag is kept
        // separately for each event.
        val prefs = EncryptedPrefs("config_${event.slug}", false)
        prefs.putBoolean2("accessCodeConfirmed", true)
        fragment.launchConference(event)
    }

    override fun onError(error: ApiClient.ApiResponse) {
        // When the fragment is detached, nothing runs, not even the progress dismissal.
        if (fragment.activity != null) {
            val body: JSONObject? = error.body
            var msg: String = fragment.getString(R.string.error)

            if (body == null) {
                msg = fragment.getString(R.string.error_connection)
            }
            // Because this check comes after the body check, a 403 with no body shows the
            // incorrect-code message rather than the connection error.
            if (error.code == 403) {
                msg = fragment.getString(R.string.error_incorrect_code)
            }
            if (body != null) {
                val err = body.optJSONArray("errors")
                // The match is against the whole serialized array, but the message is always taken
                // from its first element.
                if (err != null && err.length() > 0 && err.toString().contains("1042")) {
                    msg = err.optJSONObject(0)!!.optString("message")
                }
            }

            fragment.dismissProgress()
            showAlert(fragment, msg)
        }
    }
}
