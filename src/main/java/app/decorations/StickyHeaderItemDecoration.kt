package app.decorations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the top row of a list pinned while it scrolls off, until the next row pushes it up. The
 * pinned row is drawn over the window background of the context's theme.
 */
class StickyHeaderItemDecoration(context: Context?) : RecyclerView.ItemDecoration() {

    private val backgroundPaint = Paint().apply {
        val value = TypedValue()
        color = if (context != null && context.theme.resolveAttribute(android.R.attr.colorBackground, value, true)) value.data else Color.WHITE
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val header = parent.getChildAt(0) ?: return
        // A row that is fully visible needs no pinning.
        if (header.top >= parent.paddingTop) return
        val next = parent.getChildAt(1)
        val offset = if (next != null && next.top < parent.paddingTop + header.height) next.top - parent.paddingTop - header.height else 0
        c.save()
        c.translate(header.left.toFloat(), (parent.paddingTop + offset).toFloat())
        c.drawRect(0f, 0f, header.width.toFloat(), header.height.toFloat(), backgroundPaint)
        header.draw(c)
        c.restore()
    }
}
