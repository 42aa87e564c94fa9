/*
 * Labels each day tab with its date, using the activity's dateFormat on the matching entry of
 * days.
 */
package app.meeting

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import pl.elnobex.mkonferencja.meeting.MeetingTimeSlotsActivity
import java.util.Date

internal class TabDateConfigurator(private val activity: MeetingTimeSlotsActivity) : TabLayoutMediator.TabConfigurationStrategy {

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // A position past the end of days falls back to 0L, which formats as the epoch instant.
        val date = activity.days.getOrElse(position) { 0L }
        tab.text = activity.dateFormat!!.format(Date(date))
    }
}
