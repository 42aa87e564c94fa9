/*
 * After login, restarts the app at the splash screen, passing it the login activity's guid and,
 * when one is stored, the active conference. The conference lookup and applying the stored locale
 * both run on the IO dispatcher before the intent is built.
 */
package app.ui.callbacks

import android.content.Intent
import app.conference.applyStoredLocale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.LoginActivity
import pl.elnobex.mkonferencja.activities.SplashActivity

public final class StartAppAction(val activity: LoginActivity) {
    
    public suspend fun startApp() {
        val defaultConference = withContext(Dispatchers.IO) {
            val mkapp = MKApp.instance!!
            // The active conference is re-read by its slug, and with no active conference nothing
            // extra is passed.
            val savedSlug = mkapp.conferenceRepository.getActiveConference()?.slug
            val conference = if (savedSlug != null) {
                mkapp.conferenceRepository.getConferenceBySlug(savedSlug)
            } else {
                null
            }
            applyStoredLocale(activity)
            conference
        }
        val intent = Intent(activity.applicationContext, SplashActivity::class.java)
        intent.putExtra("guid", activity.guid)
        if (defaultConference != null) {
            intent.putExtra("conference", defaultConference)
        }
        // CLEAR_TASK together with NEW_TASK replaces the current task, so Back cannot return to
        // login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent, null)
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
    }
}
