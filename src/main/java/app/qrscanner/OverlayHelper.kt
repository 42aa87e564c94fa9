package app.qrscanner

import android.graphics.RectF
import pl.elnobex.base.qr.qrscanner.GraphicOverlay

/**
 * Places the scanning box on the overlay: a centred square, as the frame decoder keeps the centred
 * square of each camera frame.
 */
internal class OverlayHelper(private val overlay: GraphicOverlay) {

    fun boxRect(): RectF {
        val size = Math.min(overlay.width, overlay.height) * BOX_SCALE
        val left = (overlay.width - size) / 2f
        val top = (overlay.height - size) / 2f
        return RectF(left, top, left + size, top + size)
    }

    companion object {
        private const val BOX_SCALE = 0.7f
    }
}
