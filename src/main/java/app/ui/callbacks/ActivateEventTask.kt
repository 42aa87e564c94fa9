/*
 * Activates the chosen conference and then warms its cache. The IO block registers the event's
 * group through ConferenceRepository and records its groupGuid and slug as the active conference
 * on the app-wide repository.
 */
package app.ui.callbacks

import androidx.lifecycle.lifecycleScope
import app.conference.ConferenceRepository
import app.model.Conference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.SplashActivity

suspend fun activateEventTask(activity: SplashActivity, event: Conference) {
    withContext(Dispatchers.IO) {
        ConferenceRepository.activateGroup(activity, event.groupGuid, event)
        val app = MKApp.instance!!

        val repository = app.conferenceRepository
        repository.setActiveConference(event.groupGuid, event.slug)
    }

    // withContext suspends until the IO work ends, so initCache only starts once activation has
    // finished; lifecycleScope ties it to the splash activity's lifecycle.
    activity.lifecycleScope.launch { initCache(activity, event) }
}
