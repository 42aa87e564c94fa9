/*
 * Applies the slot picked in a start-time dialog by filling the start hour field and setting both
 * calendars.
 */
package app.meeting

import android.content.DialogInterface
import pl.elnobex.mkonferencja.meeting.MeetingActivity

class TimeSlotClickListener(
    val activity: MeetingActivity,
    val timeSlots: Array<String>,
    val startTimes: ArrayList<Number>
) : DialogInterface.OnClickListener {

    override fun onClick(p0: DialogInterface?, which: Int) {
        activity.binding.startHourInput.setText("${timeSlots[which]}")
        // Both calendars must already exist. Start times are seconds, so 36000 becomes 36,000,000
        // ms, and the end adds slotDuration, so 1800 gives 37,800,000 ms.
        activity.startCalendar!!.timeInMillis = startTimes[which].toLong() * 1000L
        activity.endCalendar!!.timeInMillis  = (startTimes[which].toInt() + activity.slotDuration) * 1000L
    }
}
