/*
 * Loads a keyboard-supplied content URI into the chat fragment's pending attachment on the IO
 * dispatcher, then sets the preview in the caller's context.
 */
package app.screens

import android.os.Build
import androidx.core.view.inputmethod.InputContentInfoCompat
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ChatImageLoader(
        private val fragment: ChatFragment,
        private val imageChoice: InputContentInfoCompat
) {

    suspend fun loadImage() {
        val image = withContext(Dispatchers.IO) {
            // Below SDK 25 nothing is loaded, so the path keeps its old value and the preview is
            // set to null.
            if (Build.VERSION.SDK_INT >= 25) {
                val bitmap = AppUtils.loadBitmap(
                        fragment.activity,
                        imageChoice.contentUri
                )
                // Each load uses the same temp file name, so a later load overwrites the earlier
                // file.
                fragment.pendingAttachmentPath = AppUtils.getTempFile(fragment.activity, "chat_temp.png").path
                AppUtils.saveBitmap(bitmap, fragment.pendingAttachmentPath)
                bitmap
            } else {
                null
            }
        }
        fragment.content?.image?.setImageBitmap(image)
    }
}
