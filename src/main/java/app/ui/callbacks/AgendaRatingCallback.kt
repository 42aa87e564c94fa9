/*
 * Handles the server reply to an agenda rating. On success it saves the comment and rating locally
 * and asks the activity to redraw its rating. On failure it turns the error body into alert text.
 */
package app.ui.callbacks

import app.conference.DateFormats
import app.network.auth.ResultCallback
import app.conference.ApiClient.ApiResponse
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.AgendaDetailActivity

class AgendaRatingCallback(private val activity: AgendaDetailActivity, private val comment: String, private val rating: Float) : ResultCallback<Any> {

    override fun onSuccess(response: Any?) {
        activity.dismissProgress()

        // Both keys embed the item id, so each agenda item keeps its own stored comment and
        // rating. The float rating is cut down by toInt, so 4.5 is stored as 4.
        activity.prefs.putString("agenda_comment_${activity.agendaItem?.id}",  comment)
        activity.prefs.putInt("agenda_rate_${activity.agendaItem?.id}",  rating.toInt())
        activity.refreshRating()

        AppUtils.showMessage(activity, activity.getString(R.string.agenda_rated_send_ok))
    }

    override fun onError(error: ApiResponse) {
        activity.dismissProgress()

        val body = error.body
        // A body containing 1062 gets the error_rate_not_yet text with the item's start time. That
        // time is converted from milliseconds to seconds, so 1700000000000 becomes 1700000000, and
        // then formatted in the configured timezone.
        val text = if (body?.toString()?.contains("1062") == true) {
            val timezone = activity.appConfig?.timezone
            val timestamp = (activity.agendaItem?.startDate!!.time / 1000L).toInt()
            activity.getString(R.string.error_rate_not_yet, DateFormats.formatTimestamp(timezone, timestamp, DateFormats.dateTimeFormat))

        } else if (body != null) {
            activity.getString(R.string.error)
        } else {
            activity.getString(R.string.error_connection)
        }
        AppUtils.showAlert(activity, text!!)
    }
}
