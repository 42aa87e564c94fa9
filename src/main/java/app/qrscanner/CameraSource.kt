/*
 * Opens the back camera through the android.hardware.Camera API and sets its preview size,
 * rotation, fps range, NV21 format and focus. It hands preview frames to a BoofCV QR code detector
 * on a background thread. The camera fills one of four preallocated arrays, and the preview
 * callback finds each array's ByteBuffer in byteBufferMap. It stores that buffer as
 * FrameProcessor's single pending frame and wakes the worker, which crops a centered gray square,
 * runs the detector and posts decoded text to textCallback on the main thread. The worker then
 * hands the array back to the camera. start must come before frames flow, and stop ends the worker
 * before it releases the camera.
 */
package app.qrscanner

import android.content.Context
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.ImageFormat
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Display
import android.view.Surface
import android.view.SurfaceHolder
import android.view.WindowManager
import boofcv.abst.fiducial.QrCodeDetector
import boofcv.concurrency.BoofConcurrency
import boofcv.factory.fiducial.FactoryFiducial
import boofcv.struct.image.GrayU8
import com.google.android.gms.common.images.Size
import pl.elnobex.base.qr.qrscanner.GraphicOverlay
import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Arrays
import java.util.IdentityHashMap

/**
 * graphicOverlay supplies the Context and the view width and height that set the target aspect
 * ratio for the preview size.
 */
internal class CameraSource(private val graphicOverlay: GraphicOverlay) {
    private val context: Context = graphicOverlay.context

    /**
     * Non-null from a successful start until stop; start uses it to detect that the camera is
     * already open.
     */
    private var camera: Camera? = null
    /**
     * Set by createCamera and read by processFrame as the width and height of every preview
     * buffer.
     */
    private var previewSize: Size? = null

    private var processingThread: Thread? = null
    /**
     * Called on the main thread with decoded text; hardStop replaces it with the no-op listener.
     */
    var textCallback: (String) -> Unit = NoOpStringListener

    /**
     * Last posted text; together with lastPostTime it suppresses the same text for 2000 ms.
     */
    private var lastText = ""
    private val detector: QrCodeDetector<GrayU8> = createDetector()
    private val frameProcessor = FrameProcessor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val frameLock = Object()
    /**
     * Keyed by array reference, because the camera returns the very arrays queued with
     * addCallbackBuffer, so each one finds the ByteBuffer that wraps it.
     */
    private val byteBufferMap = IdentityHashMap<ByteArray, ByteBuffer>()

    /**
     * Shares the instance monitor with start, so the two never interleave; the worker is joined
     * before the camera is released because its finally block still queues buffers on the camera.
     */
    @Synchronized
    fun stop() {
        // Wakes a waiting worker, which then sees running as false and returns.
        frameProcessor.setActive(false)
        if (processingThread != null) {
            try {
                processingThread!!.join()
            } catch (e: InterruptedException) {
                Log.e(TAG, "Frame processing thread interrupted on stop.")
            }
            processingThread = null
        }

        if (camera != null) {
            camera!!.run {
                stopPreview()
                // Detaches the frame callback before release so no further frames reach the buffer
                // map.
                setPreviewCallbackWithBuffer(null)
                try {
                    setPreviewDisplay(null)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to clear camera preview: $e")
                }
                release()
            }
            camera = null
        }

        // A frame arriving after this point is skipped by the callback's containsKey check.
        byteBufferMap.clear()
    }

    /**
     * Opens the camera, shows its preview on the holder's surface and starts decoding frames. Does
     * nothing while the camera is already open.
     */
    @Synchronized
    @Throws(IOException::class)
    fun start(holder: SurfaceHolder) {
        // A repeated start returns early without opening a second camera.
        if (camera != null) return
        val opened = createCamera()
        camera = opened
        opened.setPreviewDisplay(holder)
        opened.startPreview()
        // The processor must be marked active before the thread starts; after an earlier stop
        // running is false, and run would return at once.
        frameProcessor.setActive(true)
        processingThread = Thread(frameProcessor).apply { start() }
    }

    /** Stops the camera for good: decoded text no longer reaches the callback. */
    fun hardStop() {
        stop()
        textCallback = NoOpStringListener
    }

    /**
     * Builds and configures the camera but leaves the preview stopped; throws IOException when no
     * camera, preview size or fps range can be chosen.
     */
    @Throws(IOException::class)
    fun createCamera(): Camera {
        // Camera.open() opens the first back-facing camera and returns null when there is none.
        val camera: Camera = Camera.open() ?: throw IOException("There is no back-facing camera.")
        val parameters: Camera.Parameters = camera.parameters

        var sizePair: SizePair? = null
        try {
            val parsedPreview = Size.parseSize("")
            val parsedPicture = Size.parseSize("")
            sizePair = SizePair(parsedPreview, parsedPicture)
        } catch (ignored: Exception) {
        }

        if (sizePair == null) {
            // Long side over short side in both orientations, so it compares with camera sizes
            // given as width over height; a portrait 1080x1920 overlay gives 1920/1080 ≈ 1.778.
            val displayAspectRatioInPortraitMode: Float =
                if (context.resources.configuration.orientation == ORIENTATION_PORTRAIT) {
                    graphicOverlay.height.toFloat() / graphicOverlay.width.toFloat()
                } else {
                    graphicOverlay.width.toFloat() / graphicOverlay.height.toFloat()
                }

            val parameters: Camera.Parameters = camera.parameters
            val supportedPreviewSizes: List<Camera.Size> = parameters.supportedPreviewSizes
            val supportedPictureSizes: List<Camera.Size> = parameters.supportedPictureSizes
            val validPreviewSizes: MutableList<SizePair> = ArrayList()
            // Each preview size is paired with the first picture size whose ratio lies within 0.01
            // of its own; preview sizes with no such picture size are left out.
            for (previewSize in supportedPreviewSizes) {
                val previewAspectRatio = previewSize.width.toFloat() / previewSize.height.toFloat()

                for (pictureSize in supportedPictureSizes) {
                    val pictureAspectRatio =
                        pictureSize.width.toFloat() / pictureSize.height.toFloat()
                    if (Math.abs(previewAspectRatio - pictureAspectRatio) < ASPECT_RATIO_TOLERANCE) {
                        validPreviewSizes.add(SizePair(previewSize, pictureSize))
                        break
                    }
                }
            }

            // With no ratio matches at all, every preview size is kept, with no picture size.
            if (validPreviewSizes.isEmpty()) {
                for (size in supportedPreviewSizes) {
                    validPreviewSizes.add(SizePair(size, null))
                }
            }

            var minAspectRatioDifference = Float.MAX_VALUE
            var bestAspectRatioSizePair: SizePair? = null
            // Only widths from 400 to 1300 compete, and the ratio closest to the display's wins;
            // against 1.778, 1280x720 and 960x540 both differ by 0, so they tie and the wider
            // 1280x720 stays.
            for (sizePair in validPreviewSizes) {
                val previewSize = sizePair.preview
                val previewWidth = previewSize.width
                if (previewWidth < MIN_PREVIEW_WIDTH || previewWidth > MAX_PREVIEW_WIDTH) {
                    continue
                }

                val aspectRatio =
                    previewSize.width.toFloat() / previewSize.height.toFloat()
                val aspectRatioDifference = Math.abs(aspectRatio - displayAspectRatioInPortraitMode)
                // A difference within 0.01 of the current best counts as a tie and does not lower
                // the minimum; the first pair always takes the else branch, since the minimum
                // starts at Float.MAX_VALUE.
                if (Math.abs(aspectRatioDifference - minAspectRatioDifference) < ASPECT_RATIO_TOLERANCE) {
                    if (bestAspectRatioSizePair == null ||
                        bestAspectRatioSizePair.preview.width < sizePair.preview.width
                    ) {
                        bestAspectRatioSizePair = sizePair
                    }
                } else if (aspectRatioDifference < minAspectRatioDifference) {
                    minAspectRatioDifference = aspectRatioDifference
                    bestAspectRatioSizePair = sizePair
                }
            }

            var bestSizePair = bestAspectRatioSizePair
            // When no width lies in bounds, the size nearest 640x360 by summed absolute difference
            // wins; 640x480 scores 120 and beats 800x480, which scores 280.
            if (bestSizePair == null) {
                var minDiff = Integer.MAX_VALUE
                for (sizePair in validPreviewSizes) {
                    val size = sizePair.preview
                    val diff =
                        Math.abs(size.width - DEFAULT_WIDTH) + Math.abs(size.height - DEFAULT_HEIGHT)
                    if (diff < minDiff) {
                        bestSizePair = sizePair
                        minDiff = diff
                    }
                }
            }

            sizePair = bestSizePair
        }

        // Only reached when the camera reports no preview sizes at all.
        if (sizePair == null) {
            throw IOException("Could not find suitable preview size.")
        }

        val pictureSize: Size? = sizePair.picture
        val previewSize: Size = sizePair.preview
        Log.v(TAG, "Camera preview size: $previewSize")
        parameters.setPreviewSize(previewSize.width, previewSize.height)
        this.previewSize = previewSize

        if (pictureSize != null) {
            Log.v(
                TAG,
                "Camera picture size: $pictureSize"
            )
            parameters.setPictureSize(pictureSize.width, pictureSize.height)
        }

        val windowManager: WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = windowManager.defaultDisplay
        val degrees: Int =
            when (val deviceRotation: Int = display.rotation) {
                Surface.ROTATION_0 -> 0
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> {
                    Log.e(
                        TAG,
                        "Bad device rotation value: $deviceRotation"
                    )
                    0
                }
            }

        val cameraInfo: CameraInfo = CameraInfo()
        Camera.getCameraInfo(CAMERA_FACING_BACK, cameraInfo)


        // Adding 360 keeps the value non-negative before the modulo; sensor orientation 90 with
        // ROTATION_0 gives 90, and orientation 0 with ROTATION_270 gives (0-270+360)%360 = 90.
        val rotationCompensation: Int = (cameraInfo.orientation - degrees + 360) % 360

        val rotation: Int = rotationCompensation / 90
        camera.setDisplayOrientation(rotationCompensation)
        parameters.setRotation(rotationCompensation)

        // Preview fps ranges are given in thousandths of a frame per second
        val desiredPreviewFps: Int = (DESIRED_PREVIEW_FPS * 1000.0f).toInt()

        // Picks the range whose two ends together lie closest to 30000; [15000,30000] scores
        // 15000, while [30000,30000] scores 0 and wins.
        var selectedFpsRange: IntArray? = null
        var minDiff = Int.MAX_VALUE
        val previewFpsRangeList: List<IntArray> = camera.parameters.supportedPreviewFpsRange
        for (range in previewFpsRangeList) {
            val deltaMin: Int = desiredPreviewFps - range[CAMERA_PREVIEW_MIN_FPS]
            val deltaMax: Int = desiredPreviewFps - range[CAMERA_PREVIEW_MAX_FPS]
            val diff: Int = Math.abs(deltaMin) + Math.abs(deltaMax)
            if (diff < minDiff) {
                selectedFpsRange = range
                minDiff = diff
            }
        }
        // Thrown only when the camera lists no fps ranges.
        selectedFpsRange ?: throw IOException("Could not find suitable preview frames per second range.")

        parameters.setPreviewFpsRange(
            selectedFpsRange[CAMERA_PREVIEW_MIN_FPS],
            selectedFpsRange[CAMERA_PREVIEW_MAX_FPS]
        )

        // In NV21 the first width*height bytes are the luminance plane, which cropAndCopy reads
        // directly as a gray image.
        parameters.previewFormat = PREVIEW_FORMAT

        val supportedFocusModes: List<String> = parameters.supportedFocusModes
        // Continuous video focus keeps refocusing without explicit autoFocus calls.
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        } else {
            Log.i(TAG, "Camera auto focus is not supported on this device.")
        }

        // The changes above were made on a local copy, and this single assignment applies them all
        // to the camera.
        camera.parameters = parameters

        // Keeps at most one pending frame: under the processor lock, a frame not yet taken by the
        // worker goes back to the camera, so the newest frame replaces it, and then the worker is
        // woken.
        camera.setPreviewCallbackWithBuffer(PreviewCallbackAdapter { data, camera ->
            synchronized(frameProcessor.getLock()) {
                val pendingFrameData: ByteBuffer? = frameProcessor.getPendingFrameData()
                if (pendingFrameData != null) {
                    camera.addCallbackBuffer(pendingFrameData.array())
                    frameProcessor.setPendingFrameData(null)
                }

                // Arrays missing from the map, as after stop clears it, are dropped and not queued
                // back to the camera.
                if (!byteBufferMap.containsKey(data)) {
                    Log.d(
                        TAG, "Skipping frame. Could not find ByteBuffer associated with the image " +
                                "data from the camera."
                    )
                    return@PreviewCallbackAdapter
                }

                frameProcessor.setPendingFrameData(byteBufferMap[data])

                frameProcessor.getLock().notifyAll()
            }
        })
        // The camera fills only queued buffers, so these four are shared among the camera, the
        // pending slot and the worker; each one is registered in byteBufferMap.
        camera.addCallbackBuffer(createPreviewBuffer(previewSize))
        camera.addCallbackBuffer(createPreviewBuffer(previewSize))
        camera.addCallbackBuffer(createPreviewBuffer(previewSize))
        camera.addCallbackBuffer(createPreviewBuffer(previewSize))
        return camera
    }

    /**
     * Sized for one full frame: 1280x720 NV21 at 12 bits per pixel gives 11,059,200 bits, which is
     * 1,382,400 bytes plus 1, computed in Long to avoid Int overflow.
     */
    private fun createPreviewBuffer(previewSize: Size): ByteArray {
        val bitsPerPixel: Int = ImageFormat.getBitsPerPixel(PREVIEW_FORMAT)
        val sizeInBits =
            previewSize.height.toLong() * previewSize.width.toLong() * bitsPerPixel.toLong()
        val bufferSize = Math.ceil(sizeInBits / 8.0).toInt() + 1

        val byteArray = ByteArray(bufferSize)
        val buffer: ByteBuffer = ByteBuffer.wrap(byteArray)
        // array() must return this exact array, because the callback's map lookup and the worker's
        // addCallbackBuffer depend on it.
        if (!buffer.hasArray() || !Arrays.equals(buffer.array(), byteArray)) {
            throw IllegalStateException("Failed to create valid buffer for camera source.")
        }

        byteBufferMap.put(byteArray, buffer)
        return byteArray
    }

    /**
     * Reads textCallback when it runs on the main thread, so text already posted before hardStop
     * reaches the no-op listener.
     */
    private inner class DetectionNotifier internal constructor(
        private val processor: FrameProcessor,
        private val text: String
    ) :
        Runnable {
        override fun run() {
            textCallback(this.text)
        }
    }

    /**
     * Consumer side of the frame handoff; lock guards running and pendingFrameData, which the
     * preview callback writes from its own thread.
     */
    private inner class FrameProcessor internal constructor() : Runnable {
        private val lock = Object()

        private var running = true

        private var pendingFrameData: ByteBuffer? = null

        private var lastPostTime = 0L

        fun getLock() = lock

        fun getPendingFrameData(): ByteBuffer? = pendingFrameData

        fun setActive(active: Boolean) {
            synchronized(getLock()) {
                running = active
                getLock().notifyAll()
            }
        }

        /**
         * Takes no lock itself; the only caller, the preview callback, already holds the processor
         * lock.
         */
        fun setPendingFrameData(pendingFrameData: ByteBuffer?) {
            this.pendingFrameData = pendingFrameData
        }

        /**
         * Reports only the first detection, and repeats the same text only after more than 2000
         * ms: with the same text at 0, 1500 and 2100 ms, the first and third are posted.
         * Exceptions drop the frame silently.
         */
        private fun processFrame(data: ByteBuffer) {
            val image: GrayU8?

            try {
                image = cropAndCopy(data.array(), previewSize!!.width, previewSize!!.height)
                detector.process(image)
                if (detector.detections?.size ?: 0 > 0) {
                    val text: String = detector.detections?.get(0)?.message ?: ""
                    if (lastText != text || System.currentTimeMillis() - lastPostTime > 2000) {
                        lastPostTime = System.currentTimeMillis()
                        lastText = text
                        mainHandler.post(
                            DetectionNotifier(
                                this@FrameProcessor,
                                text
                            )
                        )
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * Takes the pending frame and clears the slot under the lock, then decodes outside it so
         * the callback is not blocked; the finally block requeues the array even when decoding
         * throws.
         */
        override fun run() {
            var data: ByteBuffer?

            while (true) {
                synchronized(getLock()) {
                    while (running && pendingFrameData == null) {
                        try {
                            getLock().wait()
                        } catch (e: InterruptedException) {
                            // An interrupt ends the worker for good; only the next start creates a
                            // new thread.
                            Log.e(TAG, "Frame processing loop terminated.", e)
                            return
                        }
                    }

                    // Once inactive, the worker exits even if a frame is still pending.
                    if (!running) return

                    data = pendingFrameData
                    pendingFrameData = null
                }

                try {
                    synchronized(frameLock) {
                        data?.run { processFrame(this) }
                    }
                } catch (t: Exception) {
                    Log.e(TAG, "Exception thrown from receiver.", t)
                } finally {
                    data?.run { camera?.addCallbackBuffer(this.array()) }
                }
            }
        }

        /**
         * Copies the first width*height bytes, the NV21 luminance plane, into a gray image, then
         * returns a centered square subimage view on that data.
         */
        fun cropAndCopy(data: ByteArray, width: Int, height: Int): GrayU8 {
            val yuvImage = GrayU8(width, height)
            val image = GrayU8(width, height)
            yuvImage.reshape(width, height)

            if (BoofConcurrency.USE_CONCURRENT) {
                val rowStride = yuvImage.width
                if (rowStride == rowStride && !yuvImage.isSubimage) {
                    System.arraycopy(data, 0, yuvImage.data, 0, rowStride * yuvImage.height)
                } else {
                    BoofConcurrency.loopFor(0, yuvImage.height) { row ->
                        System.arraycopy(data, row * rowStride, yuvImage.data, yuvImage.stride * row + yuvImage.startIndex, yuvImage.width)
                    }
                }
            } else {
                val rowStrideR = yuvImage.width
                if (rowStrideR == rowStrideR && !yuvImage.isSubimage) {
                    System.arraycopy(data, 0, yuvImage.data, 0, rowStrideR * yuvImage.height)
                } else {
                    for (row in 0 until yuvImage.height) {
                        val offset = yuvImage.stride * row + yuvImage.startIndex
                        System.arraycopy(data, row * rowStrideR, yuvImage.data, offset, yuvImage.width)
                    }
                }
            }

            // Crop the centered square of the frame
            if (height > width) {
                // For 1280x720 the offset is (1280-720)/2 = 280, so columns 280 to 1000 and all
                // 720 rows are kept; a portrait frame is cropped vertically instead.
                val offset = (height - width) / 2
                yuvImage.subimage(
                    0, offset, width, offset + width,
                    image
                )
            } else {
                val offset = (width - height) / 2
                yuvImage.subimage(
                    offset, 0, offset + height, height,
                    image
                )
            }

            return image
        }
    }

    /**
     * Default callback that discards text, in place before a listener is set and again after
     * hardStop.
     */
    private object NoOpStringListener : (String) -> Unit {
        override fun invoke(p1: String) {}
    }

    companion object {
        private const val TAG = "CameraSource"

        private const val DESIRED_PREVIEW_FPS = 30.0f

        /**
         * Used both to pair preview and picture ratios and to treat two ratio differences as a
         * tie.
         */
        private const val ASPECT_RATIO_TOLERANCE = 0.01f

        private const val PREVIEW_FORMAT = ImageFormat.NV21

        /**
         * Index of the minimum in a range array from supportedPreviewFpsRange;
         * CAMERA_PREVIEW_MAX_FPS is the maximum's index.
         */
        const val CAMERA_PREVIEW_MIN_FPS = 0

        const val CAMERA_PREVIEW_MAX_FPS = 1

        /**
         * Preview widths outside 400 to 1300 lose to the fallback that targets 640x360.
         */
        private const val MIN_PREVIEW_WIDTH = 400
        private const val MAX_PREVIEW_WIDTH = 1300
        private const val DEFAULT_WIDTH = 640
        private const val DEFAULT_HEIGHT = 360

        // Builds the QR code detector for gray images with the default configuration
        private fun createDetector(): QrCodeDetector<GrayU8> =
            FactoryFiducial.qrcode(null, GrayU8::class.java)
    }
}
