package app.ui.callbacks

import android.content.Intent
import pl.elnobex.mkonferencja.activities.ProfileActivity

// Puts the profile's participant into the intent that is being built
fun participantExtra(activity: ProfileActivity): Intent.() -> Unit = {
    putExtra("participant", activity.participant)
}
