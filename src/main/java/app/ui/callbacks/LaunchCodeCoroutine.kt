/*
 * Activates the group for a code off the main thread, then opens it in the splash activity.
 */
package app.ui.callbacks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.conference.ConferenceRepository
import pl.elnobex.mkonferencja.activities.SplashActivity

suspend fun launchCode(activity: SplashActivity, code: String?) {
    withContext(Dispatchers.IO) {
        ConferenceRepository.activateGroup(activity.applicationContext, code, null)
    }
    // A null code is passed to activation unchanged but opens as "0".
    activity.openWithCode(code ?: "0", false)
}
