/*
 * Shows a camera preview for scanning codes, with a GraphicOverlay and a CameraSource built on
 * that overlay. onViewCreated wires the source's text callback and asks for camera permission if
 * it is missing. onResume and the permission result each post a CameraStarter on the main handler,
 * which attaches the source to the preview and starts it. Each accepted code vibrates the device,
 * goes to onCodeScanned and is sent as a local "newCode" broadcast. The justScanned flag then
 * drops further codes until the next resume clears it; onPause cancels pending posts and stops the
 * preview.
 */
package app.qrscanner

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import pl.mkonferencja.mowievents.R
import pl.elnobex.base.qr.qrscanner.CameraSourcePreview
import pl.elnobex.base.qr.qrscanner.GraphicOverlay
import java.io.IOException

open class QrScannerFragment : Fragment() {
    private var cameraSource: CameraSource? = null
    private var cameraPreview: CameraSourcePreview? = null
    private var graphicOverlay: GraphicOverlay? = null
    private var overlayHelper: OverlayHelper? = null
    /**
     * While true, the text callback ignores codes; it is set on each delivered code and cleared
     * 300 ms after every resume, and being public it can also be cleared from outside.
     */
    var justScanned = false
    private val handler = Handler(Looper.getMainLooper())

    /** Callback fired when a QR code payload has been detected. */
    var onCodeScanned: (String) -> Unit = { _ -> }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qr_scanner, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The source is hard-stopped and set to null, so any CameraStarter that runs later finds
        // no source and does nothing.
        cameraPreview?.stop()
        cameraSource?.hardStop()
        cameraSource = null
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
        cameraPreview?.stop()
    }

    override fun onResume() {
        super.onResume()
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // Without permission nothing is posted here; the permission result in onViewCreated
            // posts the start instead.
            handler.postDelayed(CameraStarter(), 400L)
        }
        // This is posted even without permission: at 300 ms it re-enables scanning, before the
        // camera start at 400 ms.
        handler.postDelayed({ justScanned = false }, 300L)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        cameraPreview = view.findViewById(R.id.cameraPreview)

        val overlay = view.findViewById<GraphicOverlay>(R.id.graphicOverlay)
        cameraSource = CameraSource(overlay)
        overlayHelper = OverlayHelper(overlay)
        graphicOverlay = overlay
        // The refresher is added only when the overlay has no graphics yet, with null counted as
        // empty; if the overlay is already laid out it is added at once, otherwise on the first
        // layout change, whose listener removes itself.
        if ((overlay.graphics?.size ?: 0) == 0) {
            graphicOverlay?.let {
                if (ViewCompat.isLaidOut(it) && !it.isLayoutRequested) {
                    graphicOverlay?.apply {
                        addPostInvalidate(OverlayRefresher(this, overlayHelper!!))
                        postInvalidate()
                    }
                } else {
                    it.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            v.removeOnLayoutChangeListener(this)
                            graphicOverlay?.apply {
                                addPostInvalidate(OverlayRefresher(this, overlayHelper!!))
                                postInvalidate()
                            }
                        }
                    })
                }
            }
        }

        cameraSource?.textCallback = setTextCallback@{ code ->
            if (justScanned) return@setTextCallback
            val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            // VibrationEffect needs API 26; older versions use the deprecated duration overload,
            // and both vibrate for 100 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(VibrationEffect.createOneShot(100L, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(100L)
            }
            justScanned = true
            onCodeScanned(code)
            broadcastCode(code)
        }

        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Registered only when CAMERA is missing; its result calls onPermissionGranted and
            // posts the camera start that onResume skipped.
            registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                onPermissionGranted()
                handler.postDelayed(CameraStarter(), 400L)
            }.launch(Manifest.permission.CAMERA, null)
        }
    }

    /**
     * Sends the code as extra "code" on an in-process "newCode" broadcast; open, so subclasses can
     * replace it.
     */
    open fun broadcastCode(code: String) {
        val intent = Intent("newCode").putExtra("code", code)
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
    }

    /** Hook called when the camera permission request returns. */
    open fun onPermissionGranted() {}

    inner class CameraStarter : Runnable {
        override fun run() {
            try {
                cameraSource?.let {
                    try {
                        cameraPreview?.mCameraSource = it
                        cameraPreview?.run {
                            mStartRequested = true
                            start()
                        }
                    } catch (e: IOException) {
                        // The source is released and cleared, so later starts do nothing until the
                        // view is created again.
                        it.hardStop()
                        cameraSource = null
                    }
                }
            } catch (e: Exception) {
                // Other failures while starting the camera are logged and the preview is stopped,
                // so the next resume can try again.
                Log.e("QrScannerFragment", "Camera start failed", e)
                cameraPreview?.stop()
            }
        }
    }

    companion object
}
