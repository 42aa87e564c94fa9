/*
 * Fills an intent with the profile's receiverId and a display name. The name is the nick when the
 * first name is null or empty; otherwise it is the first and last name joined by a space.
 */
package app.ui.callbacks

import android.content.Intent
import pl.elnobex.mkonferencja.activities.ProfileActivity

class ProfileIntentFiller(private val profileActivity: ProfileActivity) : (Intent) -> Unit {

    override fun invoke(intent: Intent) {
        intent.putExtra("receiverId", profileActivity.receiverId)

        val name = if (profileActivity.profile?.firstName.isNullOrEmpty()) {
            // The profile must already be loaded here, because the !! accesses throw on null.
            profileActivity.profile!!.nick
        } else "${profileActivity.profile!!.firstName} ${profileActivity.profile!!.lastName}"

        intent.putExtra("name", name)
    }
}
