/*
 * Invoked as a no-argument function, it asks the activity's wallRepository, when present, to
 * delete the comment whose id was given at construction.
 */
package app.ui.callbacks

import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.WallMessageActivity

class WallCommentDeleteAction(private val activity: WallMessageActivity, private val messageId: Int) : () -> Unit {

    override fun invoke() {
        // Progress is shown first; WallCommentDeleteCallback receives the delete outcome.
        activity.showProgressById(R.string.deleting)
        activity.wallRepository?.deleteComment(messageId, WallCommentDeleteCallback(activity))
    }
}
