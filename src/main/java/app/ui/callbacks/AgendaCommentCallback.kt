/*
 * Sends a question typed in the ask-question dialog for the open agenda item after showing a
 * sending message. AgendaQuestionCallback handles the reply.
 */
package app.ui.callbacks

import app.conference.ConferenceSync
import app.dialogs.AskQuestionDialog
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.AgendaDetailActivity

class AgendaCommentCallback(private val activity: AgendaDetailActivity) : AskQuestionDialog.QuestionListener {

    override fun onQuestionSent(comment: String) {
        // With no agenda item loaded, the question is sent with id 0.
        val id: Int = activity.agendaItem?.id ?: 0
        val msg = activity.getString(R.string.sending)
        activity.showProgressMessage(msg)
        ConferenceSync(activity).askQuestion(id, comment, AgendaQuestionCallback(activity))
    }

}
