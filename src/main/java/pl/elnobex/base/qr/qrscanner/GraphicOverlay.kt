package pl.elnobex.base.qr.qrscanner

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * Drawn over the camera preview; draws every graphic added to it.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    val graphics: MutableList<Graphic> = ArrayList()

    abstract class Graphic(protected val overlay: GraphicOverlay) {
        abstract fun draw(canvas: Canvas)
    }

    /** Adds a graphic and redraws the overlay. */
    fun addPostInvalidate(graphic: Graphic) {
        synchronized(graphics) {
            graphics.add(graphic)
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(graphics) {
            for (graphic in graphics) {
                graphic.draw(canvas)
            }
        }
    }
}
