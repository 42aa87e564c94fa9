/*
 * Turns the meeting start and end in AppConfig into day-start times. The local start and end
 * subtract the event zone's offset, plus one hour during daylight time, and the end moves one day
 * later. getDayStarts shifts both by the gap to the chosen display zone and steps through them one
 * day at a time.
 */
package app.events.api

import app.conference.AppConfig
import pl.elnobex.mkonferencja.MKApp
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object EventDays {
    enum class CreationMode {
        UserMode,
        NewMeetingMode
    }



    // Start of each event day, moved into the time zone chosen in the settings;
    // one extra day is added on the side the offset difference pushes towards.
    fun getDayStarts(m: AppConfig?): List<Long> {
            var tz = m?.timezone ?:"UTC"
            var offSet = TimeZone.getTimeZone(tz).getRawOffset()
            // The chosen zone comes from the stored timezone setting, then from the config's own;
            // a null or empty value falls back to the device zone.
            var tz2 = MKApp.instance!!.appConfig?.configStore?.getString("timezone", MKApp.instance!!.appConfig?.timezone)
            var tz3 = if (tz2 != null && !tz2.isEmpty()) TimeZone.getTimeZone(tz2) else TimeZone.getDefault()
            // Only raw offsets are compared here. An event zone of UTC+1 and a chosen zone of
            // UTC+3 give +2 h, which moves both ends 2 h earlier.
            var offsetDiff = tz3.getRawOffset() - offSet
            var tzStart  = getLocalStartMillis(m) - offsetDiff
            var tzEnd = getLocalEndMillis(m) - offsetDiff
            if (offsetDiff < 0)
                tzStart -= TimeUnit.DAYS.toMillis(1)
            else if (offsetDiff > 0)
                tzEnd += TimeUnit.DAYS.toMillis(1)

        // The end is exclusive: a start on Monday and an end on Wednesday yield Monday and
        // Tuesday.
        return (tzStart .. tzEnd - TimeUnit.DAYS.toMillis(1) step TimeUnit.DAYS.toMillis(1)).toList()
    }

    fun getLocalStartMillis(m: AppConfig?): Long {
        var tz =m?.timezone ?:"UTC"
        var timeZone = TimeZone.getTimeZone(tz)
        var offSet = timeZone.getRawOffset()

        if (timeZone.inDaylightTime(Date(m?.meetingDateFromMillis ?: 0)))
            offSet += TimeUnit.HOURS.toMillis(1).toInt()

        var offSetStart = (m?.meetingDateFromMillis ?: 0) - offSet
        var calendarFrom = Calendar.getInstance()
        calendarFrom.setTimeInMillis(offSetStart)

        return calendarFrom.timeInMillis
    }

    fun getLocalEndMillis(m: AppConfig?): Long {
        var tz = m?.timezone ?:"UTC"
        var timeZone = TimeZone.getTimeZone(tz)
        var offSet = timeZone.getRawOffset()
        if (timeZone.inDaylightTime(Date(m?.meetingDateToMillis ?: 0)))
            offSet += TimeUnit.HOURS.toMillis(1).toInt()

        var calendarTo = Calendar.getInstance()
        var offSetEnd =( m?.meetingDateToMillis ?: 0)- offSet
        calendarTo.setTimeInMillis(offSetEnd)

        // Adding a calendar day in the device zone can span 23 or 25 hours across a
        // daylight-saving change.
        calendarTo.add(Calendar.DAY_OF_MONTH, 1)

        return calendarTo.timeInMillis
    }
}
