package app.screens

import android.view.View

/**
 * Opens the static page's photo in the gallery.
 */
class OpenGalleryListener(private val fragment: StaticPageFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        StaticPageFragment.openGallery(fragment)
    }
}
