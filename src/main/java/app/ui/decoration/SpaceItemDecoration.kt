package app.ui.decoration

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts the given space, in pixels, around every item of a list. Built from a context it uses 8dp on
 * each side.
 */
class SpaceItemDecoration(
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int
) : RecyclerView.ItemDecoration() {

    constructor(space: Int) : this(space, space, space, space)

    constructor(context: Context?) : this(dp8(context))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, top, right, bottom)
    }

    private companion object {
        fun dp8(context: Context?): Int {
            val metrics = context?.resources?.displayMetrics ?: Resources.getSystem().displayMetrics
            return (8 * metrics.density).toInt()
        }
    }
}
