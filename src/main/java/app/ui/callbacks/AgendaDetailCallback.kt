package app.ui.callbacks

import app.conference.ConferenceSync
import app.dialogs.IntInputDialog
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.AgendaDetailActivity

/**
 * Shows progress on [activity] and registers for the agenda item with the
 * value picked in the dialog.
 */
class AgendaDetailCallback(
    private val activity: AgendaDetailActivity,
    private val requestCode: Int
) : IntInputDialog.IntValueListener {

    /**
     * The same picked value goes to the registration request and to AgendaRegisterCallback, so the
     * callback reports what was actually requested.
     */
    override fun onValueSelected(value: Int) {
        activity.showProgressById(R.string.in_progress)
        ConferenceSync(activity)
            .registerForAgendaItem(requestCode, value, AgendaRegisterCallback(activity, value))
    }
}
