/*
 * Decides where the splash screen goes at launch. initLaunch reads the group's stored conferences
 * and the active conference off the main thread, re-reading the active one by its slug. It then
 * downloads the group, opens a conference whose config is stored, loads a conference, or shows the
 * list.
 */
package app.ui.callbacks

import app.model.Conference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.SplashActivity

public class SplashLaunchTask(
    val activity: SplashActivity,
    val guid: String,
    val conference: Conference?
) {
    public suspend fun initLaunch() {
        val conferenceService = MKApp.instance!!.conferenceRepository
        val (conferences, active) = withContext(Dispatchers.IO) {
            val list = conferenceService.getConferencesForGroup(guid)
            val act = conferenceService.getActiveConference()
            val refreshed = if (act != null) conferenceService.getConferenceBySlug(act.slug) else act
            Pair(list, refreshed)
        }
        if (conferences.isNullOrEmpty()) {
            // nothing stored for this guid yet, so the conference list is downloaded first
            MKApp.instance!!.conferenceRepository.fetchConferenceGroup(guid, SplashCallback(activity, guid))
        } else {
            // A conference counts as ready only when its config prefs contain configData. A
            // missing config, store or prefs gives false.
            val configAvailable = MKApp.instance!!.getConferenceConfig(conference?.slug)?.configStore?.getPrefs()?.contains("configData") ?: false
            // A conference passed in explicitly takes precedence, and the active conference is
            // used only when none was passed.
            if (conference != null && configAvailable) {
                activity.openConference(conference)
            } else if (conference != null) {
                SplashActivity.loadConference(activity, conference)
            } else if (active != null) {
                val configAvail = MKApp.instance!!.getConferenceConfig(active.slug)?.configStore?.getPrefs()?.contains("configData") ?: false
                if (configAvail) {
                    activity.openConference(active)
                } else {
                    SplashActivity.loadConference(activity, active)
                }
            } else {
                // With neither one, a single stored conference is loaded directly, and otherwise
                // the user picks from the list.
                if (conferences?.size == 1) {
                    SplashActivity.loadConference(activity, conferences[0])
                } else {
                    SplashActivity.showConferenceList(activity)
                }
            }
        }
    }
}
