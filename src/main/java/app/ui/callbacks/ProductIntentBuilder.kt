/*
 * Adds the current product's photo to an intent under the "photo" extra, wrapped in a
 * GalleryPhoto; when there is no product, the photo field is null.
 */
package app.ui.callbacks

import android.content.Intent
import app.model.GalleryItem
import app.model.GalleryPhoto
import pl.elnobex.mkonferencja.activities.ProductDetailActivity

class ProductIntentBuilder(private val activity: ProductDetailActivity) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        val photo: GalleryItem = GalleryPhoto()
        photo.photo = activity.product?.photo
        intent.putExtra("photo", photo)
    }

}
