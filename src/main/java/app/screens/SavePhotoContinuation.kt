/*
 * Shows a saved photo on the photo booth screen. On the main thread, the bitmap is decoded through
 * AppUtils.decodeScaledBitmap with 1280 and loaded into the image. After that, the card and both
 * buttons are made visible.
 */
package app.screens

import android.view.View
import app.utils.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun PhotoBoothFragment.savePhoto(
    photoPath: String
) {
    withContext(Dispatchers.Main) {
        photoBitmap = AppUtils.decodeScaledBitmap(photoPath, 1280)
        photoBitmap?.let {
            loadInto(it, content?.image, photoPath)
        }
    }

    // Runs after withContext returns, in the caller's context. The card and buttons are shown even
    // when decoding gave no bitmap.
    content?.apply {
        card.visibility = View.VISIBLE
        firstButton.visibility = View.VISIBLE
        secondButton.visibility = View.VISIBLE
    }
}

/**
 * Shows the photo the picker has just saved at [photoPath], run in the fragment's lifecycle scope.
 */
internal class SavePhotoContinuation(
    private val fragment: PhotoBoothFragment,
    private val photoPath: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fragment.savePhoto(photoPath)
}
