/*
 * Rebuilds the meetings screen for the current settings: it sets the fragment's date format time
 * zone, then, on the IO dispatcher, reloads the day start timestamps and re-creates the alarms.
 * Once that block finishes, it reloads every page and refreshes the pager.
 */
package app.meeting

import app.events.api.EventDays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.MKApp
import app.meeting.MeetingsFragment
import java.util.TimeZone

class RefreshMeetingsJob(private val fragment: MeetingsFragment) {

    suspend fun refresh() {
        // The stored "timezone" string takes priority, with the app config's timezone as its
        // default. If the result is null or empty, the device's default zone is used.
        fragment.dateFormat?.timeZone =
            if(MKApp.instance!!.appConfig?.let { it.configStore?.getString("timezone", MKApp.instance!!.appConfig?.timezone)  }.isNullOrEmpty())
        TimeZone.getDefault()
        else TimeZone.getTimeZone(
            MKApp.instance!!.appConfig?.let { it.configStore?.getString("timezone", MKApp.instance!!.appConfig?.timezone) })
        withContext(Dispatchers.IO) {
            fragment.dayTimestamps.clear()
            fragment.dayTimestamps.addAll(EventDays.getDayStarts(fragment.getUserSettings()))
            // Alarms are always cancelled first, so turning notifications off leaves none
            // scheduled.
            fragment.cancelAlarms()
            if (fragment.getUserSettings()
                ?.configStore?.getBoolean("meetings_notifications", false) == true
            ) {
                fragment.scheduleAlarms()
            }
        }
        // This runs only after the IO block returns, so the pages read the day timestamps that
        // were just reloaded.
        fragment.meetingFragments.forEach { it.loadData() }
        fragment.pagerAdapter?.notifyDataSetChanged()
    }
}
