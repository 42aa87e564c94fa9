/*
 * Posts showLogin for the given group into the activity's lifecycleScope, so it runs as a
 * coroutine cancelled when that lifecycle ends.
 */
package app.ui.callbacks

import androidx.lifecycle.lifecycleScope
import app.model.ConferenceGroup
import kotlinx.coroutines.launch
import pl.elnobex.mkonferencja.activities.SplashActivity

class SplashStartRunnable(
    private val activity: SplashActivity,
    private val speakerInfo: ConferenceGroup
) : Runnable {
    override fun run() {
        activity.lifecycleScope.launch {
            activity.showLogin(speakerInfo)
        }
    }
}
