/*
 * When invoked, shows a logout progress message on the event switcher and asks UserApi to
 * unregister the device's push token, with EventSwitcherResponseHandler handling the reply.
 */
package app.ui.callbacks

import app.network.auth.UserApi
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.elnobex.mkonferencja.manager.PushMessagingService

class LogoutAction(private val activity: EventSwitcherActivity) : () -> Unit {
    override fun invoke() {
        val switcherActivity = activity
        switcherActivity.showProgressById(R.string.logout_in_progress)
        val api = UserApi(switcherActivity)
        api.unregisterDevice(PushMessagingService.getToken(), EventSwitcherResponseHandler(switcherActivity, api))
    }
}
