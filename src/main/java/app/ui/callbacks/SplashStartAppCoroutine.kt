/*
 * Rebuilds the in-memory conference data, then schedules the main app to start after the splash
 * delay. Inside the IO block it clears the config cache, applies the stored locale, nulls the
 * cached ConferenceDatabase fields and reloads them from the app database. The delayed start is
 * posted only after that block returns.
 */
package app.ui.callbacks

import androidx.lifecycle.lifecycleScope
import app.conference.ConferenceDatabase
import app.conference.applyStoredLocale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.SplashActivity

class SplashStartAppCoroutine(
    private val activity: SplashActivity)
{
    suspend operator fun invoke()
    {
        withContext(Dispatchers.IO) {
            MKApp.instance.appConfig?.clearCache()

            applyStoredLocale(activity)

            // The fields are nulled first, so a load that throws below leaves them empty rather
            // than holding stale values.
            ConferenceDatabase.conference = null
            ConferenceDatabase.agendaGroups = null
            ConferenceDatabase.agendaCategories = null
            ConferenceDatabase.tags = null
            ConferenceDatabase.participantsById = null

            val startTime = System.currentTimeMillis()

            //load conference, addresses, tags, agenda and participants
            val db = MKApp.instance!!.database
            ConferenceDatabase.conference = db.loadConference()
            ConferenceDatabase.conference?.addresses = db.loadAddresses()
            db.reloadTags()
            // Agenda groups are not assigned directly; filterAgendaGroups receives the stored
            // group ids.
            ConferenceDatabase.filterAgendaGroups(db.loadGroupIds())
            ConferenceDatabase.agendaCategories = db.loadAgendaCategories()
            ConferenceDatabase.participantsById = db.loadParticipantsById()

            val endTime = System.currentTimeMillis()
        }
        // postDelayed takes the delay in milliseconds. Because the callback launches startMainApp
        // in the activity's lifecycle scope, that coroutine is cancelled along with the activity's
        // lifecycle.
        activity.splashView.postDelayed({
            activity.lifecycleScope.launch {
                activity.startMainApp()
            }
        }, activity.splashDelay.toLong())
    }
}
