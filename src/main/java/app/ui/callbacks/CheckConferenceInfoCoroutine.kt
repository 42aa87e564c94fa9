/*
 * Reads the stored conference on the IO dispatcher and records its absence in a flag, then starts
 * the sync on the caller's context with a callback that drops the result.
 */
package app.ui.callbacks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.conference.ConferenceDatabase
import app.conference.ConferenceSync
import pl.elnobex.mkonferencja.activities.MainActivity

suspend fun checkConferenceInfo(activity: MainActivity) {
    var missing = false
    withContext(Dispatchers.IO) {
        val conf = ConferenceDatabase.getConference()
        if (conf == null) {
            missing = true
        }
    }
    // Fetch the conference only when none is stored yet
    if (missing) {
        ConferenceSync(activity).syncConference(EmptyResponseCallback())
    }
}
