package app.ui.callbacks

import android.content.Intent
import app.utils.AppUtils
import pl.elnobex.mkonferencja.activities.SpeakerActivity

class SpeakerIntentExtras(private val activity: SpeakerActivity) {
    operator fun invoke(intent: Intent) {
        // speaker must be set before this runs, or the !! throws.
        intent.putExtra("receiverId", activity.speaker!!.id)
        // With no first name, displayName is used; otherwise first and last name are joined by a
        // space.
        val name = if (AppUtils.isNullOrEmpty(activity.slot?.firstName)) activity.slot!!.displayName else java.lang.String.valueOf(activity.slot!!.firstName) + " " + activity.slot!!.lastName
        intent.putExtra("name", name)
    }
}
