/*
 * Applies a picked date to the start and end calendars on MeetingActivity. Each calendar missing
 * so far is created at 08:00 on that date. An existing one changes only its date and keeps its
 * time. The start date is then shown in the date field.
 */
package app.meeting

import android.app.DatePickerDialog
import android.widget.DatePicker
import pl.elnobex.mkonferencja.meeting.MeetingActivity
import java.util.Calendar

class MeetingDateListener(private val activity: MeetingActivity) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(p0: DatePicker?, year: Int, month: Int, day: Int) {
        if (activity.startCalendar == null) {
            activity.startCalendar = Calendar.getInstance()
            activity.startCalendar!!.set(year, month, day, 8, 0)
        } else {
            activity.startCalendar!!.set(year, month, day)
        }

        if (activity.endCalendar == null) {
            activity.endCalendar = Calendar.getInstance()
            activity.endCalendar!!.set(year, month, day, 8, 0)
        } else
            activity.endCalendar!!.set(year, month, day)

        activity.binding.dateInput.setText(activity.dateFormat.format(activity.startCalendar!!.time))
        // Only for meeting type 1 is the start hour text cleared after the date changes.
        if (activity.getConfig()?.meetingType != 1)
            return
        activity.binding.startHourInput.setText(null)
    }
}
