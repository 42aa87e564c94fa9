package app.ui.callbacks

import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.WallMessageActivity

class WallMessageDeleteAction(private val activity: WallMessageActivity, private val messageId: Int) : () -> Unit {

    override fun invoke() {
        // Progress is shown first; WallMessageCallback receives the delete outcome.
        activity.showProgressById(R.string.deleting)
        activity.wallRepository?.deleteComment(messageId, WallMessageCallback(activity))
    }
}
