package pl.elnobex.mkonferencja.activities

import app.network.auth.UserApi
import app.ui.callbacks.MainResponseCallback
import pl.elnobex.mkonferencja.manager.PushMessagingService
import pl.mkonferencja.mowievents.R

/**
 * "Log out" in the forced password change dialog: the device is unregistered and the user is
 * logged out whatever the server answers.
 */
class ForcePassLogoutCallback(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.showProgressById(R.string.logout_in_progress)
        val api = UserApi(activity)
        api.unregisterDevice(PushMessagingService.getToken(), MainResponseCallback(activity, api))
    }
}
