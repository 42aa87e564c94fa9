/*
 * Deletes the wall entry at the stored position when invoked: it shows a deleting progress
 * indicator, then asks the view model to delete the entry, using the admin variant when UserApi
 * reports an admin.
 */
package app.screens

import app.network.auth.UserApi
import pl.mkonferencja.mowievents.R
import app.model.ChatRoom

class DeleteWallMessageAction(
    private val from: WallFragment,
    private val pos: Int
) : () -> Unit {

    override fun invoke() {
        val active = WallFragment.active
        from.showProgress(R.string.deleting)
        val entry = from.wallMessages[pos] as ChatRoom
        if (UserApi.isAdmin()) {
            from.viewModel?.deleteEntryAsAdmin(entry, from.sessionListener)
        } else {
            from.viewModel?.deleteEntry(entry, from.sessionListener)
        }
    }
}
