/*
 * Continues splash start-up once a request finishes by opening the main screen with the conference
 * and login flag fixed at construction. Success and error make the same call, so a failed request
 * never stops start-up.
 */
package app.ui.callbacks

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import app.model.Conference
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.SplashActivity

class SplashCallback2(
    private val activity: SplashActivity,
    private val conference: Conference,
    private val loggedIn: Boolean
) : ResultCallback<JSONObject> {

    override fun onSuccess(result: JSONObject?) {
        activity.openMainScreen(conference, loggedIn)
    }

    override fun onError(error: ApiResponse) {
        activity.openMainScreen(conference, loggedIn)
    }
}
