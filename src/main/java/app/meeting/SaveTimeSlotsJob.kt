/*
 * Saves the time slots chosen across the activity's fragments. In new-meeting mode it returns only
 * a start and end timestamp to the caller and closes. Otherwise it sends the slots on the IO
 * dispatcher and copies them into the stored user's blocked terms when the send succeeds. It shows
 * a spinner on the save button for at least 500 ms, then closes or shows an error based on the
 * response code.
 */
package app.meeting

import android.app.Activity
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.core.util.forEach
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import app.conference.ConferenceKtManager
import app.conference.ResponseStatus
import app.conference.setUserCoroutine as SetUserCoroutine
import app.events.api.EventDays
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.meeting.MeetingTimeSlotsActivity

class SaveTimeSlotsJob(private val activity: MeetingTimeSlotsActivity) {

    suspend fun save() {
        if (activity.creationMode == EventDays.CreationMode.NewMeetingMode) {
            val selectedSlots = ArrayList<Int>()
            activity.fragments.forEach { _, f ->
                f.getSelectedSlots()?.forEach { slot -> selectedSlots.add(slot.startTime) }
            }
            // With nothing selected, no result is set before finishing, so the caller gets the
            // default cancelled result.
            if(selectedSlots.size>0){
                val intent = Intent()
                intent.putExtra("timestampFrom", selectedSlots.first())
                // The end is the last slot's start plus 15 * 60 = 900, so a last start of 36000
                // gives 36900.
                intent.putExtra("timestampTo", selectedSlots.last() + 15 * 60)
                activity.setResult(Activity.RESULT_OK, intent)
            }
            activity.finish()
            return
        }
        // The button is disabled while the request runs so it can't be tapped twice.
        activity.binding.buttonSave.isEnabled = false
        val circularProgressDrawable = CircularProgressDrawable(activity)
        circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(activity, R.color.white))
        circularProgressDrawable.strokeWidth = 8f
        activity.binding.buttonSave.icon = circularProgressDrawable
        activity.binding.buttonSave.iconSize = AppUtils.dpToPx(24)
        circularProgressDrawable.start()
        var result: Pair<ResponseStatus, UserPostsRep>? = null
        withContext(Dispatchers.IO) {
            val loadingStartedTime = System.currentTimeMillis()
            val conferenceManager = ConferenceKtManager(activity)
            val selectedSlots = ArrayList<Int>()
            activity.fragments.forEach { _, f ->
                f.getSelectedSlots()?.forEach { slot -> selectedSlots.add(slot.startTime) }
            }
            result = conferenceManager.sendUserTimeSlots(selectedSlots)
            result?.let {
                // The user's blocked terms are replaced only when the send returned 200.
                if (it.first.code == 200) {
                    val conferenceRep = conferenceManager.getUser()
                    conferenceRep.user?.blockedTerms = selectedSlots
                    withContext(Dispatchers.IO) { SetUserCoroutine(conferenceRep) }
                }
            }

            val timeSpent = System.currentTimeMillis() - loadingStartedTime
            val shortestTime = 500

            // A request that took 120 ms waits another 380 ms, so the spinner doesn't just flash.
            if (timeSpent < shortestTime) {
                delay(shortestTime - timeSpent)
            }
        }
        // The button is restored in every outcome, including errors.
        activity.binding.buttonSave.icon = null
        activity.binding.buttonSave.isEnabled = true
        // A null result falls into the generic error branch. A code of -1 is shown as a connection
        // error.
        when (result?.first?.code) {
            200 -> {
                activity.finish()
            }
            -1 -> {
                val errorMessage = activity.getString(R.string.error_connection)
                AppUtils.showMessage(activity, errorMessage, anchorView = activity.binding.buttonSave)
            }
            else -> {
                val errorMessage = activity.getString(R.string.error)
                AppUtils.showMessage(activity, errorMessage, anchorView = activity.binding.buttonSave)
            }
        }
    }
}
