/*
 * Shows agenda groups in the platform's simple_list_item_1 rows and accepts a null list or null
 * entries. A null list gives a count of 0, and a null entry shows no name and has id 0.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.model.AgendaGroup

/**
 * Lists the agenda groups to choose from, one name per row.
 */
class AgendaGroupAdapter(private val context: Context?, private val items: List<AgendaGroup?>?) : BaseAdapter() {
    override fun getCount(): Int = items?.size ?: 0

    override fun getItem(position: Int): AgendaGroup? = items?.getOrNull(position)

    override fun getItemId(position: Int): Long = (getItem(position)?.id ?: 0).toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Inflates with the given context when there is one, otherwise with the parent's.
        val view = convertView ?: LayoutInflater.from(context ?: parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
        view.findViewById<TextView>(android.R.id.text1).text = getItem(position)?.name
        return view
    }
}
