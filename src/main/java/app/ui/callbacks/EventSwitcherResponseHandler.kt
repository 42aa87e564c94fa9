/*
 * Handles the result of a request made from the event switcher screen. Both outcomes first dismiss
 * the progress indicator. Success then calls logout(0) on the supplied UserApi.
 */
package app.ui.callbacks

import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.conference.ApiClient.ApiResponse
import app.utils.showMessage
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity

class EventSwitcherResponseHandler(
    private val activity: EventSwitcherActivity,
    private val dataListener: UserApi
) : ResultCallback<JSONObject?> {
    override fun onSuccess(o: JSONObject?) {
        activity.dismissProgress()
        dataListener.logout(0)
    }

    override fun onError(error: ApiResponse) {
        activity.dismissProgress()
        val view = activity.binding.pager
        val string = activity.getString(R.string.error_connection)
        // The connection error text is anchored to the pager view. The error's code and body are
        // not read.
        activity.showMessage(string, view)
    }

}
