/*
 * Handles a submitted agenda rating. A zero rating only shows a notice. Any other rating shows a
 * sending message and posts the rating through ConferenceSync to AgendaRatingCallback.
 */
package app.ui.callbacks

import app.conference.ConferenceSync
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.AgendaDetailActivity

class AgendaRatingHandler(private val activity: AgendaDetailActivity) : ((Float, String) -> Unit) {
    override fun invoke(rating: Float, comment: String) {
        val speakerId = activity.agendaItem?.id ?: 0
        if (rating == 0f) {
            AppUtils.showMessage(activity, activity.getString(R.string.agenda_no_rated))
        } else {
            activity.showProgress(activity.getString(R.string.sending))
            val sync = ConferenceSync(activity)
            // The rating is truncated to an int, so 3.5 is sent as 3, and a missing agenda item
            // sends id 0.
            sync.rateAgendaItem(
                speakerId, rating.toInt(), comment,
                AgendaRatingCallback(activity, comment, rating)
            )
        }
    }
}
