/*
 * Stores the date picked for a push notification in the activity's calendarFrom. It then writes
 * that moment to the date and time fields, formatted in the activity's current time zone.
 */
package app.admin.callbacks

import android.app.DatePickerDialog
import android.widget.DatePicker
import app.conference.DateFormats
import pl.elnobex.mkonferencja.admin.AdminPushActivity
import java.util.Calendar
import java.util.TimeZone

class PushDatePickerListener(private val activity: AdminPushActivity) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(datePicker: DatePicker?, year: Int, month: Int, day: Int) {
        // The first pick creates the calendar at the current time plus one minute in that zone.
        // Only the date is overwritten, so the time of day stays one minute ahead of when the
        // calendar was created.
        if (activity.calendarFrom == null) {
            activity.calendarFrom = Calendar.getInstance(TimeZone.getTimeZone(activity.currentTimeZoneId()))
            activity.calendarFrom?.add(Calendar.MINUTE, 1)
        }

        activity.calendarFrom!!.set(year, month, day)
        val binding = activity.binding
        binding.editText1.setText(
            DateFormats.formatTimestamp(
                activity.currentTimeZoneId(),
                (activity.calendarFrom!!.time.time / 1000).toInt(),
                DateFormats.isoDateFormat
            )
        )

        binding.editText3.setText(
            DateFormats.formatTimestamp(
                activity.currentTimeZoneId(),
                (activity.calendarFrom!!.time.time / 1000).toInt(),
                DateFormats.timeFormat
            )
        )
    }
}
