package pl.elnobex.mkonferencja.activities

import app.network.auth.UserApi
import app.ui.callbacks.PasswordChangeCallback
import pl.mkonferencja.mowievents.R

/**
 * The new password from the forced-change dialog is sent; PasswordChangeCallback closes the
 * dialog when the server took it.
 */
class ForcePassChangeCallback(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(password: String) {
        activity.showProgressById(R.string.in_progress)
        val api = UserApi(activity)
        api.forcePasswordChange(password, PasswordChangeCallback(activity, api))
    }
}
