package app.screens

import android.app.Activity
import android.content.Intent

/**
 * Closes the registration screen after its success message, handing the registered e-mail back
 * to the login screen.
 */
class DialogDismissAction(private val callback: RegisterCallback) : () -> Unit {
    override fun invoke() {
        val activity = callback.f?.activity ?: return
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("email", callback.email))
        activity.finish()
    }
}
