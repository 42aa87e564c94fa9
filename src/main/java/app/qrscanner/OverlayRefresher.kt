/*
 * Draws the scan frame each time the overlay redraws: it asks the helper for the box, dims
 * everything outside it and strokes the box outline.
 */
package app.qrscanner

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import pl.elnobex.base.qr.qrscanner.GraphicOverlay

/**
 * Dims the preview outside the scanning box and outlines the box.
 */
internal class OverlayRefresher(overlay: GraphicOverlay, private val helper: OverlayHelper) : GraphicOverlay.Graphic(overlay) {

    private val dimPaint = Paint().apply { color = Color.argb(96, 0, 0, 0) }

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        // Width is 3 dp, turned into pixels by density; at density 2.0 the stroke is 6 px.
        strokeWidth = 3f * overlay.resources.displayMetrics.density
    }

    override fun draw(canvas: Canvas) {
        val box = helper.boxRect()
        val outside = Path().apply {
            // With even-odd filling, the area inside both rectangles counts twice and stays
            // unfilled, so only the ring outside the box is dimmed.
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), Path.Direction.CW)
            addRect(box, Path.Direction.CW)
        }
        canvas.drawPath(outside, dimPaint)
        canvas.drawRect(box, boxPaint)
    }
}
