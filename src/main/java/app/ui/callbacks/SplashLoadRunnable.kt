/*
 * Launches the splash task in the activity's lifecycle scope, so it is cancelled with the
 * activity; a null value falls back to the conference's groupGuid.
 */
package app.ui.callbacks

import androidx.lifecycle.lifecycleScope
import app.model.Conference
import kotlinx.coroutines.launch
import pl.elnobex.mkonferencja.activities.SplashActivity

class SplashLoadRunnable(
    private val activity: SplashActivity,
    private val value: String?,
    private val item: Conference
) : Runnable {

    override fun run() {
        activity.lifecycleScope.launch {
            SplashLaunchTask(activity, value ?: item.groupGuid, item).initLaunch()
        }
    }
}
