/*
 * Fills an intent with a photo extra built from the detail activity's conference activity, so the
 * opened screen receives its photo URL.
 */
package app.ui.callbacks

import android.content.Intent
import app.model.GalleryPhoto
import app.model.GalleryItem as Photo
import pl.elnobex.mkonferencja.activities.ActivityDetailActivity

class ActivityPhotoExtra(private val activity: ActivityDetailActivity) : Function1<Intent, Unit> {
    override fun invoke(intent: Intent) {
        val photo: Photo = GalleryPhoto()
        photo.photo = activity.conferenceActivity?.photoUrl
        intent.putExtra("photo", photo)
    }
}
