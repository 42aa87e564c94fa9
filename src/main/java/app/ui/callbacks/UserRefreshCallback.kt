/*
 * Second step after a profile update: success syncs participants for the owner's user activity,
 * while error only reloads the profile there.
 */
package app.ui.callbacks

import app.conference.ConferenceSync
import app.network.auth.ResultCallback
import app.conference.ApiClient.ApiResponse
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.UserActivity

class UserRefreshCallback(val owner: UserProfileCallback) : ResultCallback<JSONObject> {
    override fun onSuccess(data: JSONObject?) {
        ConferenceSync(owner.activity).syncParticipants(UserActivityCallback(this))
    }

    override fun onError(error: ApiResponse) {
        UserActivity.reloadProfile(owner.activity)
    }
}
