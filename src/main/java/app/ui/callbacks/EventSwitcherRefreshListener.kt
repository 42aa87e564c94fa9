/*
 * Redraws the event pages when the sort order changes by notifying the pager's adapter. With no
 * adapter set, nothing happens.
 */
package app.ui.callbacks

import app.dialogs.EventsSortDialog
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity

class EventSwitcherRefreshListener(val activity: EventSwitcherActivity): EventsSortDialog.SortListener {
    override fun onSortChanged() {
        activity.binding.viewPagerEvents.adapter?.notifyDataSetChanged()
    }
}
