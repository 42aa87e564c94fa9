/*
 * Connects the image picker to the photo booth fragment. A ready image starts
 * SavePhotoContinuation in the fragment's lifecycle scope, so that work is cancelled when the
 * lifecycle ends. A ready video goes straight to AppUtils.processVideo inside the callback, and a
 * reset clears the displayed image, while the start, complete, progress and dismiss callbacks do
 * nothing.
 */
package app.screens

import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import app.media.picker.ImagePicker.Callback as ImagePickerCallback
import app.ui.binding.CardActionBinding
import app.utils.AppUtils
import kotlinx.coroutines.launch

internal class MediaPickerCallback(val owner: PhotoBoothFragment) : ImagePickerCallback {
    override fun onStart() {

    }

    override fun onComplete() {

    }

    override fun onImageReady(bitmap: Bitmap?, filePath: String) {
        owner.lifecycleScope.launch(block = SavePhotoContinuation(owner, filePath))
    }

    override fun onVideoReady(bitmap: Bitmap?, filePathImage: String, filePathVideo: String) {
        AppUtils.processVideo(filePathImage, filePathVideo)
    }

    override fun onReset() {
        val binding = owner.content as CardActionBinding?
        binding?.image?.setImageDrawable(null)
    }

    override fun onProgress(progress: Double) {

    }

    override fun onDismiss() {

    }

}
