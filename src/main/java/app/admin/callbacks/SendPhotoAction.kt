/*
 * Uploads one photo as a no-argument function: it reads the photo path, title and message from the
 * activity, shows progress, and hands the result to SendPhotoCallback.
 */
package app.admin.callbacks

import app.conference.ArticleApi
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.admin.AdminGalleryActivity
import java.io.File

class SendPhotoAction(private val activity: AdminGalleryActivity) : () -> Unit {
    override fun invoke() {
        // photoPath must be set before invoke, or the non-null assertion throws.
        val photoFile = File(activity.photoPath!!)
        val title = AppUtils.getText(activity.binding.titleInput)
        val message = AppUtils.getText(activity.binding.messageInput)
        activity.showProgress(activity.getString(R.string.sending))

        val api = ArticleApi(activity)
        // Sends -1 as the album id when no album is selected.
        api.uploadPhoto(activity.eventId, photoFile, title, message, activity.selectedAlbum?.id ?: -1, SendPhotoCallback(activity))
    }
}
