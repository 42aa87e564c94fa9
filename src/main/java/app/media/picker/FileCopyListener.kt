/*
 * Relays a transcoding run's progress and outcome to the picker's callback. On success it extracts
 * a thumbnail from the written video and reports completion. On failure it first copies the raw
 * bytes behind uri into sourceFile, so the video is kept without transcoding, and then does the
 * same. A cancel reports completion only.
 */
package app.media.picker

import android.net.Uri
import com.otaliastudios.transcoder.TranscoderListener
import java.io.File
import java.io.FileOutputStream

/**
 * sourceFile is the transcoder's output video and destinationFile the thumbnail target; both go
 * straight to extractVideoThumbnail.
 */
class FileCopyListener(
    private val picker: ImagePicker,
    private val sourceFile: File,
    private val destinationFile: File?,
    private val uri: Uri
) : TranscoderListener {
    override fun onTranscodeProgress(progress: Double) {
        val pickerCallback = picker.callback
        if (pickerCallback != null) {
            pickerCallback.onProgress(progress)
        }
    }

    override fun onTranscodeCompleted(result: Int) {
        picker.extractVideoThumbnail(sourceFile, destinationFile)
        val pickerCallback = picker.callback
        if (pickerCallback != null) {
            pickerCallback.onComplete()
        }
    }

    override fun onTranscodeFailed(exception: Throwable) {
        exception.printStackTrace()
        val context = picker.context!!
        // Transcoding failed: keep the source video unchanged
        val openInputStream = context.contentResolver.openInputStream(uri)
        // FileOutputStream truncates sourceFile, so any partial transcoder output is discarded
        // before the copy.
        val fileOutputStream = FileOutputStream(sourceFile)
        // use closes both streams even if the copy throws; a null input stream copies nothing and
        // leaves sourceFile empty.
        openInputStream.use {
            fileOutputStream.use { output ->
                openInputStream?.copyTo(output)
            }
        }
        picker.extractVideoThumbnail(sourceFile, destinationFile)
        val pickerCallback = picker.callback
        if (pickerCallback != null) {
            pickerCallback.onComplete()
        }
    }

    /**
     * No thumbnail pass runs on cancel, so onVideoReady is not called on this path.
     */
    override fun onTranscodeCanceled() {
        val pickerCallback = picker.callback
        if (pickerCallback != null) {
            pickerCallback.onComplete()
        }
    }
}
