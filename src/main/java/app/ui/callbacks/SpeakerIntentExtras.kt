package app.ui.callbacks

import android.content.Intent
import app.utils.AppUtils
import pl.elnobex.mkonferencja.activities.SpeakerActivity

class SpeakerIntentExtras(private val activity: SpeakerActivity) {
    operator fun invoke(intent: Intent) {
        // speaker must be set before this runs, or the !! throws.
        intent.putExtra("receiverId", activity.speaker!!.userId)
        // With no first name, the nick is used; otherwise first and last name are joined by a
        // space.
        val name = if (AppUtils.isEmpty(activity.slot?.firstName)) activity.slot!!.nick else java.lang.String.valueOf(activity.slot!!.firstName) + " " + activity.slot!!.lastName
        intent.putExtra("name", name)
    }
}
