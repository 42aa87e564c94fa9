/*
 * Routes registration results back to the splash activity, reusing the guid given at construction
 * both for finishing and for re-showing the input.
 */
package app.ui.callbacks

import app.conference.ApiClient
import app.conference.RegistrationListener
import app.model.ConferenceGroup
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.SplashActivity

class SplashCallback(
    private val activity: SplashActivity,
    private val guid: String
) : RegistrationListener {

    override fun onSuccess(jsonObject: JSONObject?) {
        activity.finishRegistration(guid)
    }

    override fun onResult(conferenceGroup: ConferenceGroup) {
        // Post to handler with delay
        activity.handler.postDelayed(SplashStartRunnable(activity, conferenceGroup), 500L)
    }

    override fun onError(error: ApiClient.ApiResponse) {
        val jsonObject = error.body
        // Any "901" in the body text reopens the guid input with an error; a null body or any
        // other error shows the splash error.
        if (jsonObject != null && jsonObject.toString().contains("901")) {
            activity.showInputWithError(guid)
        } else {
            activity.splashShowError()
        }
    }
}
