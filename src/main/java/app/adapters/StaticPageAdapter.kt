/*
 * Shows pages held in a JSON array as a RecyclerView list, each with a title and an optional group
 * name. Binding stores the page object in the row's tag. The click listener, set once per holder,
 * reads that tag back, so a click reports the page last bound to that row.
 */
package app.adapters

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.utils.AppUtils.hasText
import org.json.JSONArray
import org.json.JSONObject
import pl.mkonferencja.mowievents.R

class StaticPageAdapter(var data: JSONArray?, private val textColor: Int, private val onItemClickListener: (JSONObject) -> Unit) :
    RecyclerView.Adapter<StaticPageAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        // A null array counts as empty.
        return data?.length() ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val page = data?.optJSONObject(position)

        holder.itemView.tag = page
        holder.titleView.text = page?.optString("title")
        // This uses let rather than ?.let, so a missing page still reaches hasText and then hides
        // the group name.
        page?.optString("groupName").let {
            if (hasText(it)) {
                holder.groupNameView.visibility = View.VISIBLE
                holder.groupNameView.text = it
            } else {
                holder.groupNameView.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(
                parent.context
            ).inflate(R.layout.item_static_page, parent, false)
        )
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView: TextView
        val groupNameView: TextView

        init {
            // The listener is attached once, when the holder is created, and it finds the current
            // page through the tag that onBindViewHolder sets.
            v.setOnClickListener { view ->
                onItemClickListener(view.tag as JSONObject)
            }
            titleView = v.findViewById(R.id.textViewTitle)
            groupNameView = v.findViewById(R.id.textViewGroupName)

            // set icon color
            groupNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group, 0)
            // Index 2 is the right-hand drawable set on the line above, and SRC_ATOP recolours its
            // opaque pixels with textColor.
            groupNameView.compoundDrawables[2]
                .setColorFilter(
                    PorterDuffColorFilter(
                        textColor,
                        PorterDuff.Mode.SRC_ATOP
                    )
                )
        }
    }

}
