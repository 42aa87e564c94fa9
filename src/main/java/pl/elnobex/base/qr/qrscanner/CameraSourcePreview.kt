/*
 * A FrameLayout that puts a SurfaceView at index 0, so any child views added later draw over the
 * camera image. The caller sets mCameraSource and mStartRequested and then calls start(). If the
 * surface does not exist yet, the request stays pending and surfaceCreated calls start() again. A
 * successful start clears the request, so one request starts the camera once.
 */
package pl.elnobex.base.qr.qrscanner

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import app.qrscanner.CameraSource
import java.io.IOException

/**
 * Shows the camera preview on a surface under its child views (the overlay). The camera starts once
 * a start is requested and the surface exists.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val surfaceView = SurfaceView(context)
    private var surfaceAvailable = false

    internal var mCameraSource: CameraSource? = null
    var mStartRequested = false

    init {
        surfaceView.holder.addCallback(SurfaceCallback())
        addView(surfaceView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    @Throws(IOException::class)
    fun start() {
        val source = mCameraSource ?: return
        // When either condition is missing nothing happens and the request stays pending.
        if (mStartRequested && surfaceAvailable) {
            source.start(surfaceView.holder)
            mStartRequested = false
        }
    }

    /**
     * Does not touch mStartRequested, so a request still pending stays pending.
     */
    fun stop() {
        mCameraSource?.stop()
    }

    private inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            surfaceAvailable = true
            try {
                start()
            } catch (e: Exception) {
                // Exceptions are logged here rather than passed on, because the surface callback
                // cannot hand them to a caller.
                Log.e(TAG, "Could not start camera source.", e)
            }
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Only stops later starts; the running camera source is not stopped here.
            surfaceAvailable = false
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    }

    companion object {
        private const val TAG = "CameraSourcePreview"
    }
}
