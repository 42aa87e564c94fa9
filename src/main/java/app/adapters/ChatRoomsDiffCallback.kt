/*
 * Tells DiffUtil how two chat room lists differ. Rows are matched by id, and a matched row counts
 * as unchanged only when type, name, avatar, message count, timestamp and topic are all equal. A
 * change only in any other field gives that row no update.
 */
package app.adapters

import androidx.recyclerview.widget.DiffUtil
import app.core.chat.ChatRoom

/**
 * Compares the chat room rows before and after a reload; header rows have negative ids.
 */
class ChatRoomsDiffCallback(
    private val oldItems: List<ChatRoom>,
    private val newItems: List<ChatRoom>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].id == newItems[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldItems[oldItemPosition]
        val new = newItems[newItemPosition]
        return old.type == new.type && old.name == new.name && old.avatar == new.avatar &&
            old.messageCount == new.messageCount && old.timestamp == new.timestamp && old.topic == new.topic
    }
}
