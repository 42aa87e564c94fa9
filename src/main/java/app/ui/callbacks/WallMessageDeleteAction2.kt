package app.ui.callbacks

import app.network.auth.UserApi
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.WallMessageActivity

class WallMessageDeleteAction2(private val activity: WallMessageActivity) : (() -> Unit) {
        override fun invoke() {
            activity.showProgress(R.string.deleting)
            // Admins delete through the admin call. When wallService is null, neither call is
            // made.
            if (UserApi.isAdmin)
                activity.wallService?.deleteEntryAsAdmin(activity.entryId, activity.wallId)
            else activity.wallService?.deleteEntry(activity.entryId, activity.wallId)
        }
    }
