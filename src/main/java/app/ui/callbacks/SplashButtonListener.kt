/*
 * Reacts to a splash button by the mode fixed when built. Mode 0 checks the trimmed code and
 * starts sending it, and every other mode, not only 1, runs SplashFinishAction.
 */
package app.ui.callbacks

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.utils.AppUtils
import kotlinx.coroutines.launch
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.SplashActivity

/**
 * The buttons of the splash code entry: mode 0 sends the typed event code, mode 1 closes the
 * splash.
 */
class SplashButtonListener(
    private val activity: SplashActivity,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (mode == 0) {
            val code = AppUtils.getText(activity.binding.editTextGuid).trim()
            if (code.isEmpty()) {
                activity.binding.textInputLayoutGuid.error = activity.getString(R.string.error_field_required)
                return
            }
            activity.binding.textInputLayoutGuid.error = null
            AppUtils.hideKeyboard(activity)
            // lifecycleScope ties the suspending send to the activity, so it is cancelled when the
            // activity is destroyed.
            activity.lifecycleScope.launch { activity.sendCode(code) }
        } else {
            SplashFinishAction(activity)()
        }
    }
}
