/*
 * A zero-argument function object that asks the server to change one hotel match's status. It
 * takes the match at position from fragment.matchings and shows an in-progress message. It then
 * posts a JSON body with the match id and new status, and ChangeCallback inside DownloadCallback
 * handles the reply.
 */
package app.screens

import app.events.api.DownloadCallback
import kotlin.jvm.internal.Lambda
import org.json.JSONException
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

internal class HotelMatchStatusAction(
        private val fragment: MatchingFragment,
        private val position: Int,
        private val status: Int
) : Lambda<Unit>(0),
        Function0<Unit> {

    override operator fun invoke() {
        val matching = fragment.matchings[position]
        val message = fragment.getString(R.string.in_progress)
        fragment.showProgress(message)
        val apiClient = fragment.apiClient
        // Without an apiClient no request is sent.
        if (apiClient != null) {
            val matchId = matching.id
            val callback = ChangeCallback(fragment)
            val json = JSONObject()
            try {
                json.put("id", matchId)
                json.put("status", status)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The URL is the configured apiUrl plus the endpoint path plus apiClient's query
            // parameters. MKApp.instance must be set or the !! throws.
            val call = apiClient.postJson(
                    MKApp.instance!!.config
                            .apiUrl + "/hotel-match/change.json" + apiClient.buildQueryParams(),
                    json
            )
            call.enqueue(
                    DownloadCallback(
                            apiClient,
                            callback,
                            matchId
                    )
            )
        }
    }
}
