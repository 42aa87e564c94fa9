package app.ui.callbacks

import app.conference.ConferenceSync
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.AgendaDetailActivity

/**
 * Shows progress on [activity] and registers for the agenda item with
 * the value 1.
 */
class AgendaDetailRefreshAction(
    private val activity: AgendaDetailActivity,
    private val requestCode: Int
) : () -> Unit {
    override fun invoke() {
        activity.showProgressById(R.string.in_progress)
        // Same flow as AgendaDetailCallback, with the value fixed at 1 for both the request and
        // AgendaRegisterCallback.
        ConferenceSync(activity).registerForAgendaItem(requestCode, 1, AgendaRegisterCallback(activity, 1))
    }
}
