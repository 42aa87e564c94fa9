/*
 * Opens LoginActivity for the active conference from a chat screen, as a suspend call. The
 * conference is looked up by the active conference's slug on the IO dispatcher. The intent is then
 * built and started from the given activity.
 */
package app.ui.callbacks

import android.content.Intent
import app.model.Conference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.LoginActivity

class OpenLoginCoroutine2(private val activity: ChatActivity2?) {

    suspend operator fun invoke() {
        var conference: Conference? = null
        withContext(Dispatchers.IO) {
            conference = MKApp.instance!!.conferenceRepository
                .getConferenceBySlug(MKApp.instance!!.conferenceRepository.getActiveConference()?.slug)
        }
        // Nothing opens when no conference matches the slug or when no activity was supplied.
        if(conference == null)return
        val activity = activity ?: return
        val intent: Intent = Intent(activity, LoginActivity::class.java)
        // The extras carry the showBack and confColors flags, the conference itself and this
        // screen's title.
        intent.putExtra("showBack", true)
        intent.putExtra("confColors", true)
        intent.putExtra("conference", conference)
        intent.putExtra("title", activity.title)
        activity.startActivity(intent, null)
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        return
    }
}
