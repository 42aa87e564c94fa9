package app.ui.callbacks

import app.network.auth.UserApi
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.WallMessageActivity

class WallEntryDeleteAction(private val activity: WallMessageActivity) : (() -> Unit) {
        override fun invoke() {
            activity.showProgressById(R.string.deleting)
            // Admins delete through the admin call. When wallRepository is null, neither call is
            // made.
            if (UserApi.isAdmin())
                activity.wallRepository?.deleteEntryAsAdmin(activity.wallMessage, activity.deleteCallback)
            else activity.wallRepository?.deleteEntry(activity.wallMessage, activity.deleteCallback)
        }
    }
