/*
 * Handles the result of a conference refresh request for a conference info fragment. Either
 * outcome clears the fragment's pending request and, while the fragment is still attached, stops
 * the pull-to-refresh spinner. A success also reloads the conference from the local database,
 * rebinds it, removes the old map markers and redraws the map.
 */
package app.screens

import android.os.RemoteException
import app.conference.ApiClient.ApiResponse
import app.conference.ConferenceDatabase
import app.network.auth.ResultCallback
import com.google.android.gms.maps.model.RuntimeRemoteException
import org.json.JSONObject

class MarkersCallback(private val fragment: ConferenceInfoFragment) : ResultCallback<JSONObject> {
    override fun onSuccess(response: JSONObject?) {
        val frag = fragment
        val frag2 = fragment
        frag.pendingRequest = null
        val frag3 = fragment
        if (frag2.activity != null) {
            val conf = frag3.conference
            // Reloads when there is no conference yet or the server returned a body; a null
            // response with a conference already shown leaves the screen as it is.
            if (conf == null || response != null) {
                val newConference = ConferenceDatabase.getConference()
                val conference = fragment
                conference.conference = newConference
                val conference2 = fragment
                val localConf = newConference
                if (localConf != null) {
                    conference2.bindConference(localConf)
                    val localMarkers = fragment.markers
                    // Drop the old markers before the map is redrawn
                    for (m in localMarkers) {
                        try {
                            m.remove()
                        } catch (e: RemoteException) {
                            // Rethrows the checked remote exception as the unchecked Maps runtime
                            // exception, so it escapes the callback.
                            throw RuntimeRemoteException(e)
                        }
                    }
                    ConferenceInfoFragment.updateMap(fragment)
                }
            }
            val binding = fragment.binding
            val layout = binding?.refreshLayout
            layout?.isRefreshing = false
        }
    }

    override fun onError(error: ApiResponse) {
        val frag = fragment
        val frag2 = fragment
        frag.pendingRequest = null
        if (frag2.activity != null) {
            val binding = fragment.binding
            val layout = binding?.refreshLayout
            layout?.isRefreshing = false
        }
    }
}
