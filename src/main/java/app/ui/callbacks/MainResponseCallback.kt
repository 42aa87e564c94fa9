package app.ui.callbacks

import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.MainActivity

/**
 * Dismisses the progress indicator and calls [UserApi.logout] once the
 * request has finished, whatever its result.
 */
class MainResponseCallback(
    private val activity: MainActivity,
    private val userApi: UserApi
) : ResultCallback<JSONObject> {

    /**
     * Both outcomes end the same way: progress is dismissed and logout(0) runs, so the request
     * result never blocks logout.
     */
    override fun onSuccess(result: JSONObject?) {
        activity.dismissProgress()
        userApi.logout(0)
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.dismissProgress()
        userApi.logout(0)
    }
}
