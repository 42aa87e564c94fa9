/*
 * Binds AgendaItem rows into a RecyclerView from the items list, which the owner fills and must
 * follow with notify calls. Each holder sets its click handlers once, at creation, and finds its
 * item by bindingAdapterPosition at tap time. A favourite toggle writes the new state into the
 * item before it calls listener.onItemProgress. A tap on register reaches listener.onItemDone only
 * for items not yet in my agenda.
 */
package app.adapters

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.conference.DownloadProgressListener
import app.model.AgendaItem
import pl.mkonferencja.mowievents.R

/**
 * Rows of one agenda day (item_agenda_child). The side stripe takes the room colour when the agenda
 * is ordered by room (mode 0) and the category colour otherwise; the place line shows the category
 * when ordered by category (mode 2) and the room otherwise. An itemLimit above 0 caps the number of
 * rows. Taps on a row go to onClick, the favourite box and the register button to listener.
 */
class AgendaAdapter(
    private val color: Int,
    private val color2: Int,
    private val mode: Int,
    private val itemLimit: Int,
    private val onClick: (AgendaItem?) -> Unit
) : RecyclerView.Adapter<AgendaAdapter.AgendaViewHolder>() {

    /**
     * Filled and changed by the owner; getItemCount may show fewer rows than it holds because of
     * itemLimit.
     */
    val items = ArrayList<AgendaItem>()
    /**
     * May stay null; favourite toggles still update the item, but no one is told.
     */
    var listener: DownloadProgressListener? = null

    inner class AgendaViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val stripe: TextView = v.findViewById(R.id.textViewAgendaDate)
        val hour: TextView = v.findViewById(R.id.textViewAgendaHour)
        val title: TextView = v.findViewById(R.id.textViewAgendaText)
        val place: TextView = v.findViewById(R.id.txtAgendaRoom)
        val speakers: TextView = v.findViewById(R.id.txtAgendaSpeakers)
        val seats: TextView = v.findViewById(R.id.textViewSeats)
        val favorite: CheckBox = v.findViewById(R.id.chbFavorite)
        val register: ImageButton = v.findViewById(R.id.imageButtonRegister)

        init {
            favorite.buttonTintList = ColorStateList.valueOf(color2)
            // With no bound position getOrNull returns null, and onClick is called with that null.
            v.setOnClickListener { onClick(items.getOrNull(bindingAdapterPosition)) }
            favorite.setOnClickListener {
                val item = items.getOrNull(bindingAdapterPosition) ?: return@setOnClickListener
                // The item is updated first, so a later rebind shows the same checked state; 0L is
                // passed as the progress value.
                item.favorite = favorite.isChecked
                listener?.onItemProgress(item, 0L, favorite.isChecked)
            }
            register.setOnClickListener {
                val item = items.getOrNull(bindingAdapterPosition) ?: return@setOnClickListener
                if (!item.inMyAgenda) listener?.onItemDone(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgendaViewHolder =
        AgendaViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_agenda_child, parent, false))

    override fun onBindViewHolder(holder: AgendaViewHolder, position: Int) {
        val item = items[position]
        // In mode 0, a row with a room tries the room colour, then the category colour. Any other
        // row tries only the category colour. If nothing parses, the adapter's color is used.
        // Example: room colour "zz" fails and categoryColor "ff8800" gives #ff8800.
        val stripeColor = if (mode == 0 && item.room != null) parseColor(item.room.color, item.categoryColor) else parseColor(item.categoryColor, null)
        holder.stripe.setBackgroundColor(stripeColor)
        holder.hour.text = item.startTimeText
        holder.hour.visibility = if (item.hideDate) View.GONE else View.VISIBLE
        holder.title.text = item.title
        setLine(holder.place, if (mode == 2) item.categoryName else item.room?.name)
        setLine(holder.speakers, item.speakersText)
        // The seats line appears only for items with a positive amountLimit.
        setLine(holder.seats, if (item.amountLimit > 0) item.availabilityText else null)
        // A highlight colour of 0 counts as none; transparent also clears a highlight left by a
        // recycled row.
        holder.itemView.setBackgroundColor(if (item.highlighted && item.highlightedColor != 0) item.highlightedColor else Color.TRANSPARENT)
        holder.favorite.isChecked = item.favorite
        holder.register.visibility = if (item.canRegister) View.VISIBLE else View.GONE
        // Gray while the item is not in my agenda, color2 once it is.
        holder.register.setColorFilter(if (item.inMyAgenda) color2 else Color.GRAY)
    }

    /**
     * For example, itemLimit 3 with 10 items shows 3 rows; 0 or a negative limit shows all.
     */
    override fun getItemCount(): Int = if (itemLimit > 0) minOf(itemLimit, items.size) else items.size

    private fun setLine(view: TextView, text: String?) {
        view.text = text
        // Null or empty text hides the line, which also clears text left over from a recycled row.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Parses a colour given with or without '#', trying the fallback text, then the primary colour. */
    private fun parseColor(value: String?, fallback: String?): Int {
        // Tries value, then fallback. A null, empty or unparsable candidate moves on to the next.
        // The '#' is removed and added back, so both "ff0000" and "#ff0000" parse.
        for (candidate in listOf(value, fallback)) {
            val hex = candidate?.removePrefix("#")
            if (!hex.isNullOrEmpty()) {
                try {
                    // Color.parseColor throws IllegalArgumentException for an unknown colour; it
                    // is caught below so that the next candidate is tried.
                    return Color.parseColor("#$hex")
                } catch (e: IllegalArgumentException) {
                }
            }
        }
        return color
    }
}
