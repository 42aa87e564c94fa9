/*
 * Puts the shown article's photo into the intent as a GalleryPhoto under "photo"; a null article
 * leaves that photo null.
 */
package app.ui.callbacks

import android.content.Intent
import app.model.GalleryItem
import app.model.GalleryPhoto
import pl.elnobex.mkonferencja.activities.NewsDetailActivity

class NewsDetailIntentExtras(private val activity: NewsDetailActivity) {
    operator fun invoke(intent: Intent) {
        val photo: GalleryItem = GalleryPhoto()
        photo.photo = activity.article?.photo
        intent.putExtra("photo", photo)
    }
}
