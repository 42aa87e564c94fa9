/*
 * Receives a downloaded bitmap from Glide, keeps it on the wall activity and opens the system
 * create-document picker for a JPEG named after the photo path.
 */
package app.ui.callbacks

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import pl.elnobex.mkonferencja.activities.WallMessageActivity

class WallImageTarget(private val activity: WallMessageActivity) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        activity.pendingBitmap = resource

        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.setType("image/jpeg")
        // wallMessage must be non-null here; the name keeps only the part after the last slash,
        // e.g. "img/a/pic.jpg" becomes "pic.jpg".
        var filename = activity.wallMessage!!.photo
        val slashIndex = filename.lastIndexOf("/")
        if (slashIndex > 0) {
            filename = filename.substring(slashIndex + 1)
        }
        intent.putExtra(Intent.EXTRA_TITLE, filename)
        activity.saveImageLauncher?.launch(intent, null)

        activity.dismissProgress()
    }
    override fun onLoadCleared(placeholder: Drawable?) {
    }
    /**
     * A failed load only hides the progress; no picker opens.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        activity.dismissProgress()
    }
}
