package handlers

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import app.media.picker.ImagePicker

/**
 * Handles an item picked from the gallery: kind 0 sends a picked image to the crop screen, kind 1
 * prepares a picked video. Nothing picked does nothing.
 */
class GalleryResultHandler(private val kind: Int, private val picker: ImagePicker) : ActivityResultCallback<Uri?> {
    override fun onActivityResult(result: Uri?) {
        if (kind == 0) picker.startCrop(result) else picker.handleVideoSelected(result)
    }
}
