/*
 * Looks up the conferences of a group off the main thread and reports the result to
 * SplashActivity.
 */
package app.ui.callbacks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.SplashActivity

suspend fun initConf(activity: SplashActivity, eventId: String) {
    val list = withContext(Dispatchers.IO) {
        MKApp.instance!!.conferenceRepository.getConferencesForGroup(eventId)
    }
    // Only exactly one match counts as found; a null, empty or multi-item result is treated as
    // missing.
    if (list != null && list.size == 1) {
        activity.conferenceLoadedAt = System.currentTimeMillis()
        SplashActivity.onConferenceFound(activity, list[0])
    } else {
        SplashActivity.onConferenceMissing(activity)
    }
}
