/*
 * Shows filter categories as checkbox rows and writes each toggle straight to the AgendaCategories
 * table. The row click listener is attached once, when a row is inflated, so it cannot capture a
 * position. Instead getView stores the current position as a string in the checkbox tag on every
 * bind, and the listener reads it back. A click flips the checkbox and the item's checked flag,
 * stores 1 or 0 in the filter column for that item's id, then calls onClickedItem.
 */
package app.adapters

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import app.model.FilterItem
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

class FilterAdapter(
    context: Context?,
    val items: ArrayList<FilterItem>?,
    val onClickedItem: () -> Unit
) :
    ContextBaseAdapter(context) {

    override fun getItem(position: Int): FilterItem? {
        return items?.getOrNull(position)
    }

    override fun getCount(): Int {
        return if (items == null) 0 else items!!.size
    }

    class FilterViewHolder {
        var checkBox: CheckBox? = null
        var indicatorFrame: FrameLayout? = null
    }

    override fun getItemId(position: Int): Long = 0L

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var view = view
        val holder: FilterViewHolder
        if (view == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter, parent, false)

            holder = FilterViewHolder()

            holder.checkBox = view.findViewById(R.id.checkBoxName)
            // The checkbox cannot take the tap itself, so taps reach the row listener, which does
            // the toggling.
            holder.checkBox?.isClickable = false
            holder.checkBox?.isFocusable = false
            holder.indicatorFrame = view.findViewById(R.id.frameIndicator)

            view.tag = holder

            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val vh = v.tag as FilterViewHolder
                    val state: Int = if (vh.checkBox?.isChecked ?: false) 0 else 1
                    vh.checkBox?.isChecked = state != 0

                    // A missing or unparsable tag falls back to position 0, and a null item falls
                    // back to id 0 in the update.
                    val pos = (vh.checkBox?.tag as? String)?.toIntOrNull() ?: 0

                    val fi = getItem(pos)
                    fi?.checked = state != 0
                    val helper: SQLiteOpenHelper = MKApp.instance!!.database
                    val id = fi?.id ?: 0
                    val db = helper.writableDatabase
                    val values = ContentValues()
                    values.put("filter", state)
                    db.update("AgendaCategories", values, "id = ?", arrayOf("$id"))
                    onClickedItem()
                }
            })
        } else {
            holder = view.tag as FilterViewHolder
        }

        val item = getItem(position)

        holder.checkBox?.text = item?.name
        holder.checkBox?.tag = "$position"

        // A colour like "#FF0000" is parsed. One that Color.parseColor rejects, such as "FF0000"
        // without '#', falls back to primaryColor.
        if (!AppUtils.isEmpty(item?.color?.replace("#", ""))) {
            holder.indicatorFrame?.setBackgroundColor(
                runCatching { Color.parseColor(item?.color) }.getOrDefault(settings.primaryColor)
            )
        }

        // This overrides the step above: "red" parses, but its length of 3 is below 6, so the bar
        // still gets primaryColor.
        if (item?.color.isNullOrEmpty() || (item?.color?.length ?: 0) < 6) {
            holder.indicatorFrame?.setBackgroundColor(settings.primaryColor)
        }

        holder.checkBox?.isChecked = item?.checked ?: false

        return view!!
    }

}
