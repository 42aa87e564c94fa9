package app.ui.callbacks

import android.content.Intent
import app.model.GalleryPhoto
import app.model.Photo
import pl.elnobex.mkonferencja.activities.ActivityDetailActivity

class ActivityPhotoExtra(private val activity: ActivityDetailActivity) : Function1<Intent, Unit> {
    override fun invoke(intent: Intent) {
        // The photo is always attached. Its imageUrl is null when conferenceActivity is null.
        val photo: Photo = GalleryPhoto()
        photo.imageUrl = activity.conferenceActivity?.imageUrl
        intent.putExtra("photo", photo)
    }
}
