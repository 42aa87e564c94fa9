/*
 * Moves from the splash screen to login. It loads all conference groups, then starts a login
 * intent carrying the splash intent's extras and the given group, and finishes the splash
 * activity.
 */
package app.ui.callbacks

import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.elnobex.mkonferencja.activities.LoginActivity
import pl.elnobex.mkonferencja.activities.SplashActivity
import app.model.ConferenceGroup

suspend fun showLogin(activity: SplashActivity, group: ConferenceGroup) {
    // The repository is read on the IO dispatcher; the steps after it continue on the caller's
    // context.
    val groups = withContext(Dispatchers.IO) {
        MKApp.instance!!.conferenceRepository.allGroups
    }
    // With more than one event available, the event switcher sits below the login screen
    var switcherIntent: Intent? = null
    if ((groups?.size ?: 0) > 0) {
        switcherIntent = Intent(activity, EventSwitcherActivity::class.java)
    }
    val startIntent = activity.intent
    val startData = startIntent.extras
    val loginIntent = Intent(activity, LoginActivity::class.java)
    if (startData != null) {
        // Splash extras are copied first, so the group put afterwards replaces any "group" extra
        // they held.
        loginIntent.putExtras(startData)
    }
    loginIntent.putExtra("group", group)
    if (switcherIntent != null) {
        // The login screen starts on top of the switcher, so Back from login returns to the
        // switcher.
        activity.startActivities(arrayOf(switcherIntent, loginIntent))
    } else {
        activity.startActivity(loginIntent)
    }
    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
    activity.finish()
}
