/*
 * Uploads images picked on the admin gallery screen. Each chosen item is decoded to a bitmap,
 * saved to a temp file and posted through ArticleApi, and a MultiUploadCallback handles each
 * reply. The activity's uploadCount is set to the number of requests about to go out before the
 * first one starts.
 */
package app.admin.callbacks

import android.content.ClipData
import app.conference.ArticleApi
import app.utils.AppUtils
import pl.elnobex.mkonferencja.admin.AdminGalleryActivity
import pl.mkonferencja.mowievents.R

class GalleryUploadAction(
    private val galleryActivity: AdminGalleryActivity,
    private val clipData: ClipData?
) : () -> Unit {
    override fun invoke() {
        val activity = galleryActivity
        val data = clipData

        if (data != null) {
            val galleryItem = activity.galleryItem
            // A positive limit on the gallery item caps how many picked images are sent
            val limit = if ((galleryItem?.limitPerUser ?: 0) > 0) {
                galleryItem?.limitPerUser ?: data.itemCount
            } else {
                data.itemCount
            }
            // Example: limitPerUser 3 with 5 picked images sends 3, while a limit of 0 or no
            // gallery item sends all 5.
            val uploadCount = minOf(limit, data.itemCount)
            // With zero picked items no progress is shown and the loop below does not run.
            if (data.itemCount > 0) {
                activity.showProgress(activity.getString(R.string.sending))
                activity.uploadCount = uploadCount
            }
            for (i in 0 until uploadCount) {
                val item = data.getItemAt(i)
                val imgUri = item.uri
                val file = AppUtils.getTempFile(activity, "image${i}jpeg")
                val bitmap = AppUtils.loadBitmap(activity, imgUri)
                if (bitmap != null && file != null) {
                    AppUtils.saveBitmap(bitmap, file)
                }
                ArticleApi(activity).uploadPhoto(
                    activity.eventId,
                    file,
                    "",
                    "",
                    activity.galleryItem?.id ?: -1,
                    MultiUploadCallback(activity)
                )
            }
        }
    }
}
