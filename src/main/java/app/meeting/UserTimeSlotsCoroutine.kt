/*
 * Prepares the slot grid and fetches the current user on IO, then marks that user's blocked terms
 * as the selected slots and redraws. Being suspend, it must be called from a coroutine.
 */
package app.meeting

import app.conference.ConferenceKtManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.meeting.MeetingTimeSlotsActivity

class UserTimeSlotsCoroutine(private val activity: MeetingTimeSlotsActivity) {

    suspend operator fun invoke() {
        val r = withContext(Dispatchers.IO) {
            activity.prepareTimeSlots()

            val conference = ConferenceKtManager(activity)
            conference.getUser().user
        }
        // A missing user or missing blockedTerms leaves selectedTimeSlots null.
        activity.selectedTimeSlots = r?.blockedTerms
        activity.showTimeSlots()
    }
}
