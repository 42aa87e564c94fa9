/*
 * Ignores failed requests; after a successful one, it refreshes the navigation drawer's points
 * panel, but only while the fragment is still attached to an activity.
 */
package app.screens

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import org.json.JSONObject
import pl.elnobex.mkonferencja.fragments.NavigationDrawerFragment

class NavigationDrawerCallback(private val fragment: NavigationDrawerFragment) : ResultCallback<JSONObject> {
    override fun onSuccess(result: JSONObject?) {
        if (fragment.activity != null) {
            fragment.updatePointsPanel()
        }
    }

    override fun onError(error: ApiResponse) {
    }
}
