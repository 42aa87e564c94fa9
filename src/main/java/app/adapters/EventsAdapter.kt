/*
 * Binds a nullable list of Conference items to list rows inflated from item_event, one row per
 * item. getView follows the view-holder pattern: a new row has its child views looked up once and
 * stored in its tag, and a recycled row reuses that holder. Every call then rewrites the name,
 * date range, city and logo from items[position]. getCount reports zero until items is assigned,
 * so the list asks for no rows before then.
 */
package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.conference.ImageLoader
import app.model.Conference
import pl.mkonferencja.mowievents.R

class EventsAdapter : ContextBaseAdapter {

    constructor(context: Context?) : super(context)

    var items: ArrayList<Conference>? = null

    override fun getItem(position: Int): Any {
        return items!![position]
    }

    override fun getCount(): Int {
        return if (items == null) 0 else items!!.size
    }

    class EventViewHolder {
        var dateView: TextView? = null
        var textView: TextView? = null
        var cityView: TextView? = null
        var logoView: ImageView? = null
    }

    /**
     * The date range is built by string concatenation, which the SetTextI18n lint check would
     * flag.
     */
    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var view = view
        val holder: EventViewHolder
        if (view == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_event, parent, false)
            holder = EventViewHolder()
            holder.dateView = view.findViewById(R.id.textViewNewsDate)
            holder.textView = view.findViewById(R.id.textViewNewsText)
            holder.logoView = view.findViewById(R.id.imageViewLogoSmall)
            holder.cityView = view.findViewById(R.id.textViewNewsCity)
            view.tag = holder

        } else {
            holder = view.tag as EventViewHolder
        }

        val item = items!![position]

        if (holder.textView != null) holder.textView!!.text = item.name

        if (holder.dateView != null) {
            holder.dateView!!.text =
                item.startDate + " - " + item.endDate
        }

        if (holder.cityView != null) {
            holder.cityView!!.text = item.city
        }

        if (holder.logoView != null) {
            // Clearing first keeps a recycled row from showing the previous conference's logo
            // while the new one loads; rect_dash is passed to the loader as the placeholder.
            holder.logoView!!.setImageDrawable(null)
        }

        if (holder.logoView != null) {
            ImageLoader.loadImageNoFade(
                holder.logoView!!,
                item.photo,
                R.drawable.rect_dash,
                false,
                false,
                {}
            )
        }

        return view!!
    }
}
