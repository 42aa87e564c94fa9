/*
 * Deletes the group selected in EventSwitcherActivity. It clears stored user data for each of the
 * group's conferences, removes the group, then rebuilds the activity's group list, tabs and pages
 * from the repository. The next step depends on how many groups remain. With none left and a
 * logged-in user, it unregisters the device and logs out. With none left otherwise, it restarts at
 * the splash screen with a cleared task. If groups remain, the event pager is refreshed.
 */
package app.ui.callbacks

import android.content.Intent
import android.text.TextUtils
import app.network.auth.UserApi
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.elnobex.mkonferencja.activities.SplashActivity
import pl.elnobex.mkonferencja.manager.PushMessagingService

class EventSwitcherDeleteAction(
    private val activity: EventSwitcherActivity
) : () -> Unit {

    override fun invoke() {
        val a = activity
        // Assumes groups is loaded and selectedIndex is in range; otherwise this line throws.
        val group = a.groups!![a.selectedIndex]
        val groupId = group.guid
        val conferences = MKApp.instance!!.conferenceRepository
            .getConferencesForGroup(groupId)
        for (conf in conferences) {
            val slug = conf.slug
            MKApp.instance!!.conferenceSync.clearUserData(slug)
            // If the active conference belongs to the removed group, it is cleared as well.
            if (TextUtils.equals(MKApp.instance!!.conferenceRepository.getActiveConference()?.slug, slug)) {
                MKApp.instance!!.conferenceRepository.clearActiveConference()
            }
        }
        MKApp.instance!!.conferenceRepository.removeGroup(groupId)
        a.groups = MKApp.instance!!.conferenceRepository.allGroups
        a.resetGroups()
        // Selection goes back to the first group because the old index may now be past the end of
        // the shorter list.
        a.selectedIndex = 0
        a.setupTabs()
        a.refreshPages()

        val userApi = UserApi(a)
        if (a.groups != null && a.groups!!.size == 0 && userApi.isLoggedIn) {
            a.showProgressById(R.string.logout_in_progress)
            userApi.unregisterDevice(
                PushMessagingService.getToken(),
                EventSwitcherLogoutCallback(a, userApi)
            )
        } else if (a.groups!!.size == 0) {
            val intent = Intent(a.applicationContext, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            a.startActivity(intent, null)
            a.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
        } else {
            a.binding.viewPagerEvents.adapter?.notifyDataSetChanged()
        }
    }
}
