/*
 * Posts an invitation for the fragment's selected participant to the hotel-match invite endpoint,
 * run as a no-argument function. It shows progress, sends the participant id under "invited" with
 * the client's query parameters, and enqueues an UpdateCallback wrapping InviteCallback.
 */
package app.screens

import app.events.api.UpdateCallback
import org.json.JSONException
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

class InviteHotelTask(private val fragment: MatchingFragment) : () -> Unit {
    override fun invoke() {
        // Throws if no participant is selected, before any progress is shown.
        val participant = fragment.selectedParticipant!!
        fragment.showProgress(fragment.getString(R.string.in_progress))
        fragment.apiClient?.let { api ->
            val invited = participant.id
            val callback = InviteCallback(fragment)
            val params = JSONObject()
            try {
                params.put("invited", invited)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            api.postJson(
                ("${MKApp.instance.config.apiUrl}/hotel-match/invite.json" + api.buildQueryParams()),
                params
            ).enqueue(UpdateCallback(api, callback, invited))
        }
    }
}
