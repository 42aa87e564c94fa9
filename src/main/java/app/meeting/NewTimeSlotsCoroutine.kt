/*
 * Puts the meeting time-slot screen into its info-header layout, then loads slot data off the main
 * thread before drawing it. Grid preparation, the preselected slots from the intent and the
 * blocked slots (intent ones plus the current user's blocked terms) are all written onto the
 * activity inside one IO block. showTimeSlots runs only after that block returns, back on the
 * lifecycle scope's dispatcher, so it sees the filled lists.
 */
package app.meeting

import android.graphics.PorterDuff
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.conference.ConferenceKtManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.meeting.MeetingTimeSlotsActivity

internal class NewTimeSlotsCoroutine(private val activity: MeetingTimeSlotsActivity) {

    fun invoke() {
        activity.binding.imageView3.visibility = View.GONE
        activity.binding.textView13.visibility = View.GONE
        activity.binding.imageViewMeetingInfo.visibility = View.VISIBLE
        // The icon is tinted with the configured accent color when the app config supplies one,
        // otherwise with the accent2 resource color.
        activity.binding.imageViewMeetingInfo.setColorFilter(
            MKApp.instance!!.appConfig?.accentColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2),
            PorterDuff.Mode.SRC_ATOP
        )
        activity.binding.textViewMeetingInfo.visibility = View.VISIBLE

        // Tied to the activity's lifecycle, so the loading is cancelled if the activity is
        // destroyed first.
        activity.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                activity.prepareTimeSlots()

                activity.intent?.getStringExtra("SELECTED_TIME_SLOTS")
                    ?.takeIf { it.isNotEmpty() }?.let { slots ->
                        activity.selectedTimeSlots = Json.decodeFromString<List<Int>?>(slots)
                    }

                activity.intent?.getStringExtra("BLOCKED_TIME_SLOTS")
                    ?.takeIf { it.isNotEmpty() }?.let { blockedSlots ->
                        activity.blockedTimeSlots.addAll(Json.decodeFromString<List<Int>>(blockedSlots))
                    }

                // The user's own time slots are blocked as well
                val user = ConferenceKtManager(activity).getUser()
                activity.blockedTimeSlots.addAll(user.user?.blockedTerms ?: emptyList())
            }

            // Runs on the scope's main dispatcher, after the IO work.
            activity.showTimeSlots()
        }
    }
}
