/*
 * Adapts a Kotlin lambda to Camera.PreviewCallback, passing each frame's bytes and camera through
 * unchanged.
 */
package app.qrscanner

import android.hardware.Camera

internal class PreviewCallbackAdapter(private val delegate: (ByteArray, Camera) -> Unit) : Camera.PreviewCallback {
    override fun onPreviewFrame(data: ByteArray, camera: Camera) = delegate(data, camera)
}
