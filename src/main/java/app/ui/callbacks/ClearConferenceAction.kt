/*
 * Clears the active conference on an IO thread, then opens the event switcher screen unless it is
 * already showing. The switcher starts as a new task that replaces the current one, with a slide
 * animation. It must be invoked from a coroutine.
 */
package app.ui.callbacks

import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.elnobex.mkonferencja.activities.MainActivity

class ClearConferenceAction(private val activity: MainActivity) {

    suspend operator fun invoke() {
        // The repository work runs off the main thread, and invoke suspends until it finishes, so
        // navigation only happens after the conference is cleared.
        withContext(Dispatchers.IO) {
            MKApp.instance!!.conferenceRepository.clearActiveConference()
        }

        if (!EventSwitcherActivity.isShowing) {
            activity?.apply {
                val intent = Intent(applicationContext, EventSwitcherActivity::class.java)
                // Combining NEW_TASK with CLEAR_TASK removes the existing activities, so Back does
                // not return to the main screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent, null)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            }
        }
    }
}
