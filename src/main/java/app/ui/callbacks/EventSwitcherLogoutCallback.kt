/*
 * Finishes the logout that EventSwitcherDeleteAction starts after device unregistration. Success
 * and error are handled the same way, so a failed unregistration still dismisses progress and
 * calls logout(0).
 */
package app.ui.callbacks

import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.conference.ApiClient.ApiResponse
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity

class EventSwitcherLogoutCallback(
    private val activity: EventSwitcherActivity,
    private val auth: UserApi
) : ResultCallback<JSONObject> {

    override fun onSuccess(result: JSONObject?) {
        activity.dismissProgress()
        auth.logout(0)
    }

    override fun onError(error: ApiResponse) {
        activity.dismissProgress()
        auth.logout(0)
    }
}
