/*
 * Tells DiffUtil how an agenda list changed between two snapshots, so the adapter can animate
 * moves and rebind only the rows that changed. DiffUtil reads both sizes, then matches rows
 * through areItemsTheSame, and for each matched pair asks areContentsTheSame whether that row must
 * be redrawn.
 */
package app.adapters.diff

import androidx.recyclerview.widget.DiffUtil
import app.model.AgendaItem

/**
 * Compares agenda rows by item id, and their contents by the fields a row shows.
 */
class AgendaDiffCallback(private val oldItems: List<AgendaItem>, private val newItems: List<AgendaItem>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].id == newItems[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val o = oldItems[oldItemPosition]
        val n = newItems[newItemPosition]
        // A difference in any one of these fields marks the row as changed.
        return o.version == n.version && o.title == n.title && o.start == n.start && o.end == n.end &&
                o.favorite == n.favorite && o.inMyAgenda == n.inMyAgenda && o.usedCounter == n.usedCounter &&
                o.speakersText == n.speakersText && o.availabilityText == n.availabilityText
    }
}
