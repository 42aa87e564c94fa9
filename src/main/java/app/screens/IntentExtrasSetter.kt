package app.screens

import android.content.Intent
import app.model.GalleryItem
import app.model.GalleryPhoto

/**
 * Puts the static page's photo into a gallery intent as its "photo" extra.
 */
class IntentExtrasSetter(private val fragment: StaticPageFragment) {
    fun applyTo(intent: Intent) {
        val photo: GalleryItem = GalleryPhoto()
        photo.photo = fragment.photoUrl
        intent.putExtra("photo", photo)
    }
}
