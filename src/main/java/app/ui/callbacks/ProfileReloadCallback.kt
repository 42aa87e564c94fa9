/*
 * Refreshes the user on the profile screen once a request finishes. Success and error are handled
 * the same way: progress is dismissed, then reloadUser is called, so the screen updates whatever
 * the outcome.
 */
package app.ui.callbacks

import app.network.auth.ResultCallback
import app.conference.ApiClient.ApiResponse
import pl.elnobex.mkonferencja.activities.ProfileActivity

class ProfileReloadCallback(private val activity: ProfileActivity) : ResultCallback<Any> {

    override fun onSuccess(response: Any?) {
        activity.dismissProgress()

        ProfileActivity.reloadUser(activity)
    }

    override fun onError(error: ApiResponse) {
        activity.dismissProgress()

        ProfileActivity.reloadUser(activity)
    }
}
