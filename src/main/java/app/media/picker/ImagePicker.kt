/*
 * Drives picking of a photo or video for a host screen and delivers the result through a Callback.
 * A factory binds the picker to an activity or fragment and registers all seven result launchers
 * up front, giving each handler this picker. showPickerDialog opens a sheet whose option sends
 * control to the camera, the gallery, video capture or the video gallery, checking the camera
 * permission first where needed. Images are cropped and saved as a bitmap file. Videos are
 * transcoded to 720x1280 with one fallback pass and finished by thumbnail extraction.
 */
package app.media.picker

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.otaliastudios.transcoder.Transcoder
import com.otaliastudios.transcoder.TranscoderListener
import com.otaliastudios.transcoder.common.TrackType
import com.otaliastudios.transcoder.source.UriDataSource
import com.otaliastudios.transcoder.strategy.DefaultAudioStrategy
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy
import com.otaliastudios.transcoder.strategy.PassThroughTrackStrategy
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import app.media.picker.PhotoVideoSheet.PhotoSheetListener
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.theartofdev.edmodo.cropper.CropImageOptions
import app.conference.EncryptedPrefs
import app.utils.AppUtils
import unnamed.CropResultHandler
import handlers.GalleryResultHandler
import unnamed.TempFileCaptureCallback
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import java.io.File

/**
 * A picker built with the bare constructor has every launcher null, and the launch methods check
 * for that and skip their work.
 */
class ImagePicker {

    /**
     * Set in both modes; in activity mode it is the activity itself, cast back to
     * AppCompatActivity where a host is needed.
     */
    var context: Context? = null
    /**
     * Null in activity mode; requestCameraPermission and showPickerDialog branch on it.
     */
    var fragment: Fragment? = null
    /**
     * Name of the temp file the camera writes and saveImageFromUri saves to; a non-null value also
     * enables the camera option in the sheet.
     */
    var fileName: String? = null
    var callback: Callback? = null
    var cropLauncher: ActivityResultLauncher<Intent>? = null
    var cameraPermissionLauncher: ActivityResultLauncher<String>? = null
    var galleryLauncher: ActivityResultLauncher<String>? = null
    var cameraLauncher: ActivityResultLauncher<Uri>? = null
    /**
     * Together with outputHeight, this gives the crop aspect ratio; a value below 1 in either
     * leaves the crop free.
     */
    var outputWidth: Int = 0
    var outputHeight: Int = 0
    /**
     * Name of the final transcoded video in temp storage; it gates the video options, and the
     * raw-capture and thumbnail file names are derived from it.
     */
    var mediaName: String? = null
    var videoPermissionLauncher: ActivityResultLauncher<String>? = null
    var videoCaptureLauncher: ActivityResultLauncher<Intent>? = null
    var videoGalleryLauncher: ActivityResultLauncher<String>? = null

    companion object {

        /**
         * AndroidX allows registerForActivityResult only before the host is started, so this must
         * run during creation; each handler gets this picker and an integer that differs between
         * launchers sharing a handler type.
         */
        @JvmOverloads
        fun ofActivity(
            activity: AppCompatActivity,
            fileName: String? = null,
            mediaName: String? = null,
            outputWidth: Int = 0,
            outputHeight: Int = 0,
            callback: Callback
        ): ImagePicker {
            val imagePicker = ImagePicker()
            imagePicker.context = activity
            imagePicker.fileName = fileName
            imagePicker.mediaName = mediaName
            imagePicker.outputWidth = outputWidth
            imagePicker.outputHeight = outputHeight
            imagePicker.callback = callback
            imagePicker.cropLauncher =
                activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CropResultHandler(0, imagePicker))
            // The activity parameter is already an AppCompatActivity, so this cast succeeds and
            // the safe calls below register every launcher.
            val context = imagePicker.context as? AppCompatActivity
            imagePicker.cameraPermissionLauncher =
                context?.registerForActivityResult(ActivityResultContracts.RequestPermission(), TempFileCaptureCallback(0, imagePicker))
            imagePicker.galleryLauncher =
                context?.registerForActivityResult(ActivityResultContracts.GetContent(), GalleryResultHandler(0, imagePicker))
            imagePicker.cameraLauncher =
                context?.registerForActivityResult(ActivityResultContracts.TakePicture(), TempFileCaptureCallback(1, imagePicker))
            imagePicker.videoPermissionLauncher =
                context?.registerForActivityResult(ActivityResultContracts.RequestPermission(), TempFileCaptureCallback(2, imagePicker))
            imagePicker.videoCaptureLauncher =
                context?.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CropResultHandler(1, imagePicker))
            imagePicker.videoGalleryLauncher =
                context?.registerForActivityResult(ActivityResultContracts.GetContent(), GalleryResultHandler(1, imagePicker))
            return imagePicker
        }

        @JvmOverloads
        fun ofFragment(
            fragment: Fragment,
            fileName: String? = null,
            mediaName: String? = null,
            outputWidth: Int = 0,
            outputHeight: Int = 0,
            callback: Callback
        ): ImagePicker {

            val imagePicker = ImagePicker()
            imagePicker.fragment = fragment
            // Read once here; a fragment that is not yet attached yields null.
            imagePicker.context = fragment.context
            imagePicker.fileName = fileName
            imagePicker.mediaName = mediaName
            imagePicker.outputWidth = outputWidth
            imagePicker.outputHeight = outputHeight
            imagePicker.callback = callback
            // Registering on the fragment ties result delivery to the fragment's lifecycle; the
            // handler arguments are the same as in ofActivity.
            imagePicker.cropLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CropResultHandler(0, imagePicker))
            imagePicker.cameraPermissionLauncher = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission(), TempFileCaptureCallback(0, imagePicker))
            imagePicker.galleryLauncher = fragment.registerForActivityResult(ActivityResultContracts.GetContent(), GalleryResultHandler(0, imagePicker))
            imagePicker.cameraLauncher = fragment.registerForActivityResult(ActivityResultContracts.TakePicture(), TempFileCaptureCallback(1, imagePicker))
            imagePicker.videoPermissionLauncher = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission(), TempFileCaptureCallback(2, imagePicker))
            imagePicker.videoCaptureLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CropResultHandler(1, imagePicker))
            imagePicker.videoGalleryLauncher = fragment.registerForActivityResult(ActivityResultContracts.GetContent(), GalleryResultHandler(1, imagePicker))
            return imagePicker
        }
    }

    /**
     * Launches the camera directly when the permission is held. Otherwise it asks through
     * cameraPermissionLauncher on API 23 and above; below 23 nothing is launched.
     */
    fun requestCameraPermission() {
        var launcher: ActivityResultLauncher<String>? = null
        // The settings hint is shown only in activity mode, since the rationale check needs the
        // activity.
        if (fragment == null) {
            val activity = context as AppCompatActivity
            if (!AppUtils.hasPermission(activity, "android.permission.CAMERA")) {
                // The rationale check exists only from API 23; below that this is false.
                val intValue = Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale("android.permission.CAMERA")
                // Without a rationale the permission was either never asked for or denied for
                // good; only the second, known from an earlier request, gets the settings offer.
                val prefs = EncryptedPrefs("publicConfig", false)
                val askedBefore = prefs.getBoolean("cameraPermissionAsked", false)
                // Written on every call made without the permission, so the first such call reads
                // false and only a later call can show the settings offer.
                prefs.putBoolean("cameraPermissionAsked", true)
                if (!intValue && askedBefore) {
                    // Permission was denied permanently: offer to open the app settings
                    val message = activity.getString(R.string.alert_camera_permission_required2)
                    val actionName = activity.getString(R.string.show)
                    // The action opens this app's details page in system settings; the permission
                    // request below still runs after the message.
                    AppUtils.showError(activity, message, actionText = actionName) {
                        context?.startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:pl.mkonferencja.mowievents")))
                    }
                }
            }
        }
        val currentContext = context
        if (currentContext != null && AppUtils.hasPermission(currentContext, "android.permission.CAMERA")) {
            launchCamera()
            return
        }
        if (Build.VERSION.SDK_INT >= 23) {
            val l = cameraPermissionLauncher
            if (l != null) {
                launcher = l
            }
            // The RequestPermission result goes to the handler registered for this launcher in the
            // factory.
            launcher?.launch("android.permission.CAMERA", null)
        }
    }

    /**
     * Shows the option sheet; its listener maps each option code to an action and dismisses the
     * sheet afterwards.
     */
    fun showPickerDialog() {
        val config = MKApp.instance!!.appConfig
        val listener: PhotoSheetListener = object : PhotoSheetListener {
            override fun onOptionSelected(photoVideoSheet: PhotoVideoSheet?, option: Int) {
                val launcher: ActivityResultLauncher<String>?
                var channel: ActivityResultLauncher<String>?
                var permissionChannel: ActivityResultLauncher<String>?
                when (option) {
                    // The photo option goes through the permission check, which launches the
                    // camera at once when the permission is already held.
                    1101 -> requestCameraPermission()
                    2101 -> {
                        launcher = galleryLauncher
                        launcher?.launch("image/*", null)
                    }
                    3101 -> {
                        val context = this@ImagePicker.context
                        // Video capture also needs the camera permission, but asks for it through
                        // videoPermissionLauncher, whose handler is registered separately from the
                        // photo one.
                        if (context != null && AppUtils.hasPermission(context, "android.permission.CAMERA")) {
                            launchVideoCapture()
                        } else if (Build.VERSION.SDK_INT >= 23) {
                            val videoLauncher = videoPermissionLauncher
                            if (videoLauncher != null) {
                                permissionChannel = videoLauncher
                            } else {
                                permissionChannel = null
                            }
                            permissionChannel?.launch("android.permission.CAMERA", null)
                        }
                    }
                    4101 -> {
                        val videoPicker = videoGalleryLauncher
                        if (videoPicker != null) {
                            channel = videoPicker
                        } else {
                            channel = null
                        }
                        channel?.launch("video/*", null)
                    }
                    // Reset only notifies the callback; no file or launcher is touched.
                    111101 -> {
                        val menuCallback = callback
                        menuCallback?.onReset()
                    }
                }
                // Runs after every code, including unmatched ones, so any choice closes the sheet.
                if (photoVideoSheet != null) {
                    photoVideoSheet.dismiss()
                }
            }

            override fun onDismiss() {
                val picker = callback
                if (picker != null) {
                    picker.onDismiss()
                }
            }
        }
        val showCamera = fileName != null
        // Video also needs the app config's module check to return true; a missing config or a
        // non-Boolean result counts as disabled.
        val showVideo = mediaName != null && (config?.isModuleEnabled(109) as? Boolean ?: false)
        val sheet = PhotoVideoSheet()
        sheet.listener = listener
        sheet.showCamera = showCamera
        sheet.showVideo = showVideo
        val fragManager = fragment
        // In fragment mode the sheet is hosted by the fragment's activity, otherwise by the
        // context activity; requireActivity throws if the fragment is detached.
        sheet.show((if (fragManager != null) fragManager.requireActivity() else (context as AppCompatActivity?)!!).supportFragmentManager, "Dialog")
    }

    /**
     * Records into the temp file org_<mediaName>, which handleVideoCaptured later reads back by
     * the same name; for example, clip.mp4 is recorded to org_clip.mp4.
     */
    fun launchVideoCapture() {
        val launcher: ActivityResultLauncher<Intent>? = videoCaptureLauncher
        if (launcher == null) {
            return
        }
        val intent = Intent("android.media.action.VIDEO_CAPTURE")
        // Skips without any callback when no app handles the capture intent.
        if (intent.resolveActivity(context!!.packageManager) != null) {
            val videoFile = AppUtils.getTempFile(context, "org" + "_" + mediaName)
            val contentUri = FileProvider.getUriForFile(context!!, "pl.mkonferencja.mowievents.provider", videoFile)
            intent.setFlags(1 or 2)
            intent.putExtra("output", contentUri)
            // The limit is 50 * 1024 * 1024 = 52,428,800 bytes, passed to the capture app in the
            // standard size-limit extra.
            intent.putExtra("android.intent.extra.sizeLimit", 50 * 1024 * 1024)
            // Launched only when an activity resolves, so the output and size extras are always set.
            launcher.launch(intent, null)
        }
    }

    /**
     * TakePicture writes the photo into the FileProvider URI of the temp file named fileName; a
     * null context or temp file does nothing, and a missing camera app is only logged.
     */
    fun launchCamera() {
        val cameraContext = context
        if (cameraContext != null) {
            val file = AppUtils.getTempFile(cameraContext, fileName)
            if (file != null) {
                val providerContext = context
                val uri = FileProvider.getUriForFile(providerContext!!, "pl.mkonferencja.mowievents.provider", file)
                try {
                    cameraLauncher?.launch(uri, null)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Opens the crop screen on uri; a null uri or a missing launcher does nothing.
     */
    fun startCrop(uri: Uri?) {
        if (uri != null) {
            val cropSource = cropLauncher
            if (cropSource != null) {
                val ww = outputWidth
                val wh = outputHeight
                val options = CropImageOptions()
                // For example, 400 and 300 fix the crop to a 400:300 (4:3) ratio, while 0 in
                // either leaves the ratio free.
                if (ww >= 1 && wh >= 1) {
                    options.aspectRatioX = ww
                    options.aspectRatioY = wh
                    options.fixAspectRatio = true
                }
                options.validate()
                val bundle = Bundle()
                // The crop activity reads the source and options from this bundle under these
                // keys.
                bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", uri)
                bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options)
                val intent = Intent()
                intent.setClass(context!!, CropImageActivity::class.java)
                intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle)
                cropSource.launch(intent, null)
            }
        }
    }

    /**
     * Loads a bitmap from uri, writes it to the temp file fileName and passes both to
     * onImageReady; if the bitmap or the file is null, nothing is saved and no callback fires.
     */
    fun saveImageFromUri(uri: Uri?) {
        val file = AppUtils.getTempFile(context, fileName)
        val scaledBitmap = AppUtils.loadBitmap(context, uri)
        if (scaledBitmap != null && file != null) {
            AppUtils.saveBitmap(scaledBitmap, file)
            val pickerCallback = callback
            if (pickerCallback != null) {
                pickerCallback.onImageReady(scaledBitmap, file.path)
            }
        }
    }

    /**
     * Finishes a camera recording: the raw org_<mediaName> file is transcoded into <mediaName>,
     * and the thumbnail gets the name with .mp4 replaced by .jpeg. For example, clip.mp4 gives
     * org_clip.mp4, clip.mp4 and clip.jpeg.
     */
    fun handleVideoCaptured() {
        val mediaName = this.mediaName!!
        val thumbFile =
            AppUtils.getTempFile(context, mediaName.replace(".mp4", ".jpeg", false))
        val encodedFile =
            AppUtils.getTempFile(context, "${"org"}_$mediaName")
        // The raw file is passed as its FileProvider URI, so the transcoder uses the same kind of
        // URI source as for gallery picks.
        val src =
            FileProvider.getUriForFile(context!!, "pl.mkonferencja.mowievents.provider", encodedFile)
        val destFile = AppUtils.getTempFile(context, mediaName)
        try {
            val pickerCallback = callback
            if (pickerCallback != null) {
                // onStart comes before transcoding starts; an exception thrown while setting up
                // the job is logged and closed with onComplete.
                pickerCallback.onStart()
            }
            transcodeVideoWithAudio(destFile, src, thumbFile)
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.onComplete()
        }
    }

    /**
     * Transcodes a gallery video straight into <mediaName> with no raw copy, so a failed fallback
     * copies from the gallery uri; a null uri does nothing.
     */
    fun handleVideoSelected(uri: Uri?) {
        if (uri != null) {
            val mediaName = this.mediaName!!
            val thumbFile =
                AppUtils.getTempFile(context, mediaName.replace(".mp4", ".jpeg", false))
            val encodedFile = AppUtils.getTempFile(context, mediaName)
            try {
                val pickerCallback = callback
                if (pickerCallback != null) {
                    pickerCallback.onStart()
                }
                transcodeVideoWithAudio(encodedFile, uri, thumbFile)
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onComplete()
            }
        }
    }

    /**
     * tempFile is the output video and destFile the thumbnail file; transcode starts the job, and
     * results arrive through the listener below.
     */
    fun transcodeVideoWithAudio(
        tempFile: File,
        uri: Uri,
        destFile: File?
    ) {
        val listener = object : TranscoderListener {
            override fun onTranscodeProgress(progress: Double) {
                val pickerCallback = callback
                if (pickerCallback != null) {
                    pickerCallback.onProgress(progress)
                }
            }

            override fun onTranscodeCompleted(result: Int) {
                extractVideoThumbnail(tempFile, destFile)
                val pickerCallback = callback
                if (pickerCallback != null) {
                    pickerCallback.onComplete()
                }
            }

            // Failure and cancel both retry with transcodeVideoFallback, whose listener then
            // reports completion for the run.
            override fun onTranscodeFailed(exception: Throwable) {
                exception.printStackTrace()
                transcodeVideoFallback(tempFile, uri, destFile)
            }

            override fun onTranscodeCanceled() {
                transcodeVideoFallback(tempFile, uri, destFile)
            }
        }
        val builder = Transcoder.into(tempFile.path)
        // One data source feeds both the audio and the video track of the output.
        val dataSource = UriDataSource(context!!, uri)
        builder.addDataSource(TrackType.AUDIO, dataSource)
        builder.addDataSource(TrackType.VIDEO, dataSource)
        // Output is forced to exactly 720x1280 at 20,000,000 bit/s, with a key frame every 3
        // seconds and 30 frames per second.
        val strategy = DefaultVideoStrategy.exact(720, 1280)
        strategy.bitRate(20000000L)
        strategy.keyFrameInterval(3.0f)
        strategy.frameRate(30)
        // Audio is re-encoded as two-channel AAC (audio/mp4a-latm).
        val audioStrategy = DefaultAudioStrategy.Builder()
        audioStrategy.channels(2)
        audioStrategy.sampleRate(-1)
        audioStrategy.mimeType("audio/mp4a-latm")
        audioStrategy.bitRate(Long.MIN_VALUE)
        builder.setAudioTrackStrategy(audioStrategy.build())
        // Both strategies and the listener must be set before transcode, which starts the job.
        builder.setVideoTrackStrategy(strategy.build())
        builder.setListener(listener)
        builder.transcode()
    }

    // Second attempt with another audio track strategy, used when the first transcoding fails or is canceled
    fun transcodeVideoFallback(tempFile: File, uri: Uri, destFile: File?) {
        // Video settings match the first attempt; only the audio changes, with the source track
        // copied as is instead of re-encoded.
        val builder = Transcoder.into(tempFile.path)
        val dataSource = UriDataSource(context!!, uri)
        builder.addDataSource(TrackType.AUDIO, dataSource)
        builder.addDataSource(TrackType.VIDEO, dataSource)
        builder.setAudioTrackStrategy(PassThroughTrackStrategy())
        val strategy = DefaultVideoStrategy.exact(720, 1280)
        strategy.bitRate(20000000L)
        strategy.keyFrameInterval(3.0f)
        strategy.frameRate(30)
        builder.setVideoTrackStrategy(strategy.build())
        // FileCopyListener takes over reporting, so a second failure ends in a plain copy of the
        // source rather than another retry.
        builder.setListener(FileCopyListener(this, tempFile, destFile, uri))
        builder.transcode()
    }

    /**
     * Reads a frame from the finished video, saves it to destFile and reports both paths through
     * onVideoReady.
     */
    fun extractVideoThumbnail(
        tempFile: File,
        destFile: File?
    ) {
        val uri =
            FileProvider.getUriForFile(context!!, "pl.mkonferencja.mowievents.provider", tempFile)
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(context, uri)
            // The time is in microseconds, so this asks for a frame near 5 seconds into the video.
            val bitmap = mediaMetadataRetriever.getFrameAtTime(5000000L)
            if (!(bitmap == null || destFile == null)) {
                AppUtils.saveBitmap(bitmap, destFile)
            }
            val pickerCallback = callback
            if (pickerCallback != null) {
                // The first path is the thumbnail and the second the video, passed in this order
                // as sourceFilePath and destFilePath.
                pickerCallback.onVideoReady(bitmap, destFile!!.path, tempFile.path)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On any error the possibly partial thumbnail is deleted and onVideoReady is skipped;
            // the calling listener still reports onComplete.
            destFile?.delete()
        } finally {
            // release frees the retriever's native resources on both the success and the error
            // path.
            mediaMetadataRetriever.release()
        }
    }

    /**
     * For a video the calls arrive as onStart, then onProgress updates, then onVideoReady when the
     * thumbnail pass succeeds, then onComplete; the image path reports only through onImageReady.
     */
    interface Callback {
        fun onDismiss()

        fun onImageReady(bitmap: Bitmap?, filePath: String)

        fun onVideoReady(previewBitmap: Bitmap?, sourceFilePath: String, destFilePath: String)

        fun onStart()

        fun onComplete()

        fun onProgress(ratio: Double)

        fun onReset()
    }
}
