/*
 * Looks up the configured conference by its slug on the IO dispatcher, then opens the login screen
 * for it on the caller's context. The screen gets a back button, conference colours and the
 * current title, and slides in from the right.
 */
package app.ui.callbacks

import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.model.Conference
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.AgendaDetailActivity
import pl.elnobex.mkonferencja.activities.LoginActivity
import pl.mkonferencja.mowievents.R

suspend fun openLogin(activity: AgendaDetailActivity) {
    var conf: Conference? = null
    // Look up the current conference off the main thread
    withContext(Dispatchers.IO) {
        val app = MKApp.instance!!
        conf = app.conferenceRepository.getConferenceBySlug(app.config.conferenceId)
    }
    // If no conference matches the configured id, nothing is opened.
    conf?.let {
        val intent = Intent(activity, LoginActivity::class.java)
        intent.putExtra("showBack", true)
        intent.putExtra("confColors", true)
        intent.putExtra("conference", it)
        intent.putExtra("title", activity.title)
        activity.startActivity(intent, null)
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
    }
}
