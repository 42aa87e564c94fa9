/*
 * Opens PushConfigActivity from the main screen with a slide-in-from-right transition, as a
 * function object taking no arguments.
 */
package pl.elnobex.mkonferencja.activities

import android.content.Intent
import pl.mkonferencja.mowievents.R

/**
 * Opens the notification topic settings.
 */
class OpenNotificationsAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, PushConfigActivity::class.java))
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
    }
}
