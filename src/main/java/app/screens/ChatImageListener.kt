/*
 * Handles image-picker callbacks for the chat screen and turns a picked image into the fragment's
 * pending attachment. A ready image sets both the attachment path and the preview, and a reset
 * clears both. Progress, start, complete and dismiss events do nothing. Videos go to
 * AppUtils.processVideo.
 */
package app.screens

import android.graphics.Bitmap
import app.media.picker.ImagePicker.Callback as MediaCallback
import app.utils.AppUtils

internal class ChatImageListener(
        private val holder: ChatFragmentHolder
) : MediaCallback {

    override fun onProgress(progress: Double) = Unit

    override fun onStart() = Unit

    override fun onComplete() = Unit

    override fun onDismiss() = Unit

    override fun onReset() {
        holder.fragment.pendingAttachmentPath = null
        holder.fragment.content?.image?.setImageDrawable(null)
    }

    override fun onImageReady(
            image: Bitmap?,
            filePath: String
    ) {
        // The bitmap argument is ignored: the file is decoded again and saved back over the same
        // path. If decoding gives null, nothing changes.
        val decodedImage = AppUtils.decodeScaledBitmap(filePath, 1280)
        if (decodedImage != null) {
            AppUtils.saveBitmap(decodedImage, filePath)
            holder.fragment.pendingAttachmentPath = filePath
            holder.fragment.content?.image?.setImageBitmap(decodedImage)
        }
    }

    override fun onVideoReady(
            image: Bitmap?,
            filePathImage: String,
            filePathVideo: String
    ) =
            AppUtils.processVideo(filePathImage, filePathVideo)
}
