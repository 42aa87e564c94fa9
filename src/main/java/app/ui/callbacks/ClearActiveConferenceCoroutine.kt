/*
 * Clears the active conference on the IO dispatcher. Back on the caller's context, it then tells
 * the splash screen that clearing is done.
 */
package app.ui.callbacks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.SplashActivity

suspend fun clearActiveConferenceCoroutine(activity: SplashActivity) {
    withContext(Dispatchers.IO) {
        MKApp.instance!!.conferenceRepository.clearActiveConference()
    }
    SplashActivity.onActiveConferenceCleared(activity)
}
