/*
 * On click, wraps the fragment's photo URL in a gallery photo and opens the gallery detail
 * activity with it, sliding the new screen in from the right.
 */
package app.screens

import android.content.Intent
import android.view.View
import app.model.GalleryItem
import app.model.GalleryPhoto
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.GalleryDetailActivity

class GalleryClickListener(private val fragment: StaticPageFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val photo: GalleryItem = GalleryPhoto()
        photo.photo = (fragment.photoUrl)
        val activity = fragment.activity
        // Nothing is launched while the fragment is detached, because there is no activity to
        // build the intent from.
        if (fragment.activity != null) {
            if (activity != null) {
                val intent1 = Intent(activity, GalleryDetailActivity::class.java)
                intent1.putExtra("photo", photo)
                fragment.startActivity(intent1, null)
                val activity = fragment.activity
                if (activity != null) {
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.empty)
                }
            }
        }
    }
}
