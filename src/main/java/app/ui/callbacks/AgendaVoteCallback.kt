/*
 * Handles the result of a vote on an agenda question. On success, it stores the vote count from
 * the response in the question and redraws the activity's list. On failure, it picks a message
 * from the error body and shows it in the content layout. Both paths dismiss the progress
 * indicator first.
 */
package app.ui.callbacks

import app.conference.ApiClient.ApiResponse
import app.model.Question
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.AgendaQuestionsActivity

class AgendaVoteCallback(
    private val activity: AgendaQuestionsActivity,
    private val question: Question
) : ResultCallback<Any?> {

    override fun onSuccess(result: Any?) {
        val o = result as JSONObject?
        activity.dismissProgress()
        // A null result or a response without a votes key gives 0.
        question.votes = o?.optInt("votes") ?: 0
        activity.adapter?.notifyDataSetChanged()
    }

    override fun onError(error: ApiResponse) {
        activity.dismissProgress()
        // Error code 1074 in the response body means the user has already voted
        val message = error.body?.let {
            if (it.toString().contains("1074")) {
                activity.getString(R.string.error_vote_already)
            } else {
                activity.getString(R.string.error)
            }
        } ?: activity.getString(R.string.error_connection)
        AppUtils.showMessage(activity, message, AgendaQuestionsActivity.getBinding(activity).contentLayout)
    }
}
