/*
 * Starts a logout from the user screen. It shows a progress message, then asks a new UserApi to
 * unregister the push token. LogoutCallback then completes the logout or reports the error.
 */
package app.ui.callbacks

import app.network.auth.UserApi
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.UserActivity
import pl.elnobex.mkonferencja.manager.PushMessagingService

class UserLogoutAction(val activity: UserActivity) {
    operator fun invoke() {
        activity.showProgressById(R.string.logout_in_progress)
        val request = UserApi(
            activity.applicationContext
        )
        val callback = LogoutCallback(this, request)
        request.unregisterDevice(PushMessagingService.getToken(), callback)
    }
}
