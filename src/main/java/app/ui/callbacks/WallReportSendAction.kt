/*
 * Sends a report on a wall entry from the entered text. Empty text only shows a fill-in message;
 * otherwise a sending message is shown and the report goes through wallRepository.
 */
package app.ui.callbacks

import app.model.ChatRoom
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.WallMessageActivity

class WallReportSendAction(
    private val activity: WallMessageActivity,
    private val message: ChatRoom?,
    private val replyToId: Int
) : ((String) -> Unit) {
        override fun invoke(text: String) {
            // Empty means zero length, so whitespace-only text is still sent.
            if (text.isEmpty()) {
                AppUtils.showMessage(activity, activity.getString(R.string.fill_all_data))
            } else {
                activity.showProgressById(R.string.sending)
                // The reply target id goes with the text. WallReportCallback handles the
                // outcome.
                activity.wallRepository?.reportEntry(message, text, replyToId, WallReportCallback(activity))
            }
        }
    }
