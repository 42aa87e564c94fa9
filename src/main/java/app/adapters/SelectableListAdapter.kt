/*
 * Shows AgendaGroup items as checkbox rows in item_filter. The checked state lives in each item
 * and is copied to the checkbox on every bind. One row click listener is set per inflated view,
 * and it reads the position stored in the holder by the latest bind, so a recycled row toggles the
 * item it now shows. Inflating reads settings, which uses !! on the app config.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import app.dialogs.SelectionCallback
import app.model.AgendaGroup
import pl.mkonferencja.mowievents.R

/**
 * The rows of the choice dialogs: one checkbox per group or tag. A row click toggles the item's
 * checked flag and then calls selectionCallback.
 */
class SelectableListAdapter(
    context: Context?,
    val items: List<AgendaGroup>?,
    private val selectionCallback: SelectionCallback?
) : ContextBaseAdapter(context) {

    override fun getCount(): Int = items?.size ?: 0

    override fun getItem(position: Int): AgendaGroup? = items?.getOrNull(position)

    class SelectableViewHolder {
        var checkBox: CheckBox? = null
        // Rewritten on every bind; the click listener reads it to find the item.
        var position = 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val holder: SelectableViewHolder
        if (view == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter, parent, false)
            holder = SelectableViewHolder()
            holder.checkBox = view.findViewById(R.id.checkBoxName)
            // The row listener alone toggles the checkbox, so its state follows the item.
            holder.checkBox?.isClickable = false
            holder.checkBox?.isFocusable = false
            // The indicator is coloured once, at inflate time, with the event's primary colour.
            view.findViewById<FrameLayout>(R.id.frameIndicator).setBackgroundColor(settings.primaryColor)
            view.tag = holder
            view.setOnClickListener { v ->
                val vh = v.tag as SelectableViewHolder
                val item = getItem(vh.position)
                // A position with no item is ignored, and the callback is not called.
                if (item != null) {
                    item.checked = !item.checked
                    vh.checkBox?.isChecked = item.checked
                    // Called after both the item and the checkbox have changed, so the callback
                    // sees the new state.
                    selectionCallback?.onSelected()
                }
            }
        } else {
            holder = view.tag as SelectableViewHolder
        }

        val item = getItem(position)
        holder.position = position
        holder.checkBox?.text = item?.name
        // A null item shows as unchecked.
        holder.checkBox?.isChecked = item?.checked ?: false
        return view!!
    }
}
