/*
 * Runnable that starts activateEventTask for the given conference in the splash activity's
 * lifecycleScope, so the coroutine is cancelled when that activity is destroyed.
 */
package app.ui.callbacks

import androidx.lifecycle.lifecycleScope
import app.model.Conference
import kotlinx.coroutines.launch
import pl.elnobex.mkonferencja.activities.SplashActivity

class SplashStartTask(
    private val activity: SplashActivity,
    private val params: Conference
) : Runnable {
    override fun run() {
        with(activity) {
            lifecycleScope.launch { activateEventTask(this@with, this@SplashStartTask.params) }
        }
    }
}
