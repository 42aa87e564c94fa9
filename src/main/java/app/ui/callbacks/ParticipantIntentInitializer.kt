/*
 * Fills an intent with the participant currently held by SpeakerActivity, under the extra key
 * participant.
 */
package app.ui.callbacks

import android.content.Intent
import pl.elnobex.mkonferencja.activities.SpeakerActivity

class ParticipantIntentInitializer(
    private val activity: SpeakerActivity
) : (Intent) -> Unit {

    override fun invoke(intent: Intent) {
        intent.putExtra("participant", activity.participant)
    }
}
