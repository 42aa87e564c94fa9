/*
 * Runs the splash screen's startup. It reads stored conference groups on the IO dispatcher and
 * saves a default group when none exist. It makes the given or seeded guid the active group. It
 * then either shows the group-code entry UI, also opening a code carried by the launch link, or
 * opens the current group, or login if there is none.
 */
package app.ui.callbacks

import android.view.View
import app.conference.ConferenceRepository
import app.network.auth.UserApi
import app.model.ConferenceGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.SplashActivity

internal suspend fun SplashInitCoroutine2(
    splashActivity: SplashActivity, guid: String?, silentSync: Boolean
) {
    var groups: ArrayList<ConferenceGroup>? = null
    var guidToLoad: String? = null
    withContext(Dispatchers.IO) {
        groups = MKApp.instance!!.conferenceRepository.allGroups
    }
    // The caller's guid is used unless the seeding below replaces it with the default group's
    // guid.
    guidToLoad = guid
    // No groups stored yet: register the default group
    if ((groups?.size ?: 0) == 0) {
        val group = ConferenceGroup()
        group.guid = "8805"
        withContext(Dispatchers.IO) {
            ConferenceRepository.GroupDatabase.saveGroup(MKApp.instance!!.conferenceRepository.database, group)
            guidToLoad = group.guid
            // Groups are read again so the count check below sees the seeded group.
            groups = MKApp.instance!!.conferenceRepository.allGroups
        }
    }
    // A null guid with groups already stored leaves the active group unchanged.
    guidToLoad?.let {
        withContext(Dispatchers.IO) {
            MKApp.instance!!.conferenceRepository.setActiveGroup(it)
        }
    }

    val isLogged = UserApi(splashActivity).isLoggedIn
    var selectGroups = false
    // A logged-in user never reaches the code screen here unless silentSync is set.
    if (!isLogged) {
        selectGroups = (groups?.size ?: 0) == 0
    }

    if (selectGroups || silentSync) {
        val uri = splashActivity.intent.data

        // The switch to the code-entry views waits 300 ms on the activity's handler. The two
        // buttons get SplashButtonListener with modes 0 and 1.
        splashActivity.handler.postDelayed(Runnable {
            with (splashActivity) {
                binding.progressBar.visibility = View.GONE
                binding.frameGuid.visibility = View.VISIBLE
                binding.buttonCodeInfo.visibility = View.VISIBLE
                binding.secondaryButton.setOnClickListener(SplashButtonListener(splashActivity, 0))
                binding.closeButton.setOnClickListener(SplashButtonListener(splashActivity, 1))
            }
        }, 300)

        if (uri != null && uri.toString().contains("code/")) {
            // Takes the text after the first "code/", skipping its 5 characters, so a link ending
            // in "code/ABC12" opens "ABC12".
            val substring = uri.toString().substring(uri.toString().indexOf("code/") + 5)
            splashActivity.openCode(substring)
        }
    } else {
        splashActivity.binding.progressBar.visibility = View.VISIBLE
        var group: ConferenceGroup? = null
        withContext(Dispatchers.IO) {
            group = MKApp.instance!!.conferenceRepository.getCurrentGroup()
        }
        if (group == null) {
            splashActivity.openLogin()
        } else {
            splashActivity.openGroup(group!!.guid, true)
        }
    }
}
