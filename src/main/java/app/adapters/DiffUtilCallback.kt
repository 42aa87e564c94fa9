package app.adapters

import androidx.recyclerview.widget.DiffUtil
import app.conference.AgendaDay

/**
 * Compares the agenda day pages by id. A day whose refresh key changed gets the new day as payload,
 * so its page is updated in place instead of being rebuilt.
 */
class DiffUtilCallback(private val oldItems: List<AgendaDay>, private val newItems: List<AgendaDay>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].id == newItems[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].refreshKey == newItems[newItemPosition].refreshKey

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any = newItems[newItemPosition]
}
