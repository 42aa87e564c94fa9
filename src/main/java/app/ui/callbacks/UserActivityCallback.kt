/*
 * Tells UserActivity its request finished on both success and failure, passing the activity held
 * by the owner's owner. The response content is ignored.
 */
package app.ui.callbacks

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.UserActivity

public class UserActivityCallback(val owner: UserRefreshCallback) : ResultCallback<JSONObject> {
    public override fun onSuccess(response: JSONObject?) {
        UserActivity.onRequestFinished(owner.owner.activity)
    }
    
    public override fun onError(error: ApiResponse) {
        UserActivity.onRequestFinished(owner.owner.activity)
    }
}
