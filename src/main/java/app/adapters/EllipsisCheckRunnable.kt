/*
 * Runs after the details view is laid out, hiding the more button when the text has no lines, or
 * one or two lines with no ellipsis on the last one, and showing it otherwise.
 */
package app.adapters

import android.view.View

class EllipsisCheckRunnable(private val viewHolder: StreamListAdapter.StreamViewHolder) : Runnable {

    override fun run() {

        val lineCount = viewHolder.detailsView.lineCount
        val ellipsisCount: Boolean
        if (lineCount in 1..2) {
            val lineEndIndex = viewHolder.detailsView.layout?.getEllipsisCount(lineCount - 1)
            ellipsisCount = lineEndIndex != 0
        } else ellipsisCount = false

        viewHolder.moreButton.visibility = if (lineCount in 1..2 && !ellipsisCount || lineCount == 0) View.GONE else View.VISIBLE

    }
}
