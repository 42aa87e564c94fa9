/*
 * Opens the gallery detail screen for a speaker's photo when clicked. It wraps speakerInfo.photo
 * in a new GalleryPhoto, passes it under the "photo" extra and starts GalleryDetailActivity.
 */
package app.ui.callbacks

import android.content.Intent
import android.view.View
import app.model.GalleryPhoto
import app.model.Speaker
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.GalleryDetailActivity
import pl.elnobex.mkonferencja.activities.SpeakerActivity

class SpeakerGalleryClickListener(
    private val activity: SpeakerActivity,
    private val speakerInfo: Speaker
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity?.let {
            val intent = Intent(it, GalleryDetailActivity::class.java)
            val galleryPhoto = GalleryPhoto()
            galleryPhoto.photo = speakerInfo.photo
            intent.putExtra("photo", galleryPhoto)
            it.startActivity(intent)
            // Must follow startActivity. It pairs a slide-in-from-right enter animation with the
            // empty exit animation.
            it.overridePendingTransition(R.anim.slide_in_right, R.anim.empty)
        }
    }
}
