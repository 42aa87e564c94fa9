/*
 * Crops a picked image to a centred square on the IO dispatcher and writes it over the source
 * file, then shows it and flags the avatar as changed.
 */
package app.ui.callbacks

import android.graphics.Bitmap
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.activities.UserActivity

/**
 * Save a freshly picked avatar. The bitmap decode + centred square crop +
 * write back to the same path runs on `Dispatchers.IO`.
 */
suspend fun UserActivity.saveAvatar(avatarPath: String) {
    // Set first, so it is kept even if decoding fails and nothing else changes.
    pendingAvatarPath = avatarPath

    val croppedBitmap = withContext(Dispatchers.IO) {
        val source = AppUtils.decodeScaledBitmap(avatarPath, 600) ?: return@withContext null
        // For 600x400, x = 300 - 200 = 100 and the crop is 400x400; for 400x600, y = 100 instead.
        val cropped = if (source.width >= source.height) {
            Bitmap.createBitmap(
                source,
                source.width / 2 - source.height / 2,
                0,
                source.height,
                source.height
            )
        } else {
            Bitmap.createBitmap(
                source,
                0,
                source.height / 2 - source.width / 2,
                source.width,
                source.width
            )
        }
        AppUtils.saveBitmap(cropped, avatarPath)
        cropped
    }

    if (croppedBitmap == null) return
    binding.avatarImage.setImageBitmap(croppedBitmap)
    avatarChanged = true
    refreshSaveButton()
}
