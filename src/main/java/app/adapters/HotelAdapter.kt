/*
 * Fills hotel rows in a RecyclerView. HotelHolder sets the click listener and icon tints once per
 * inflated row. onBindViewHolder then writes the name, the address, an optional promo line and
 * optional group names, and stores the hotel in the row's tag. The click listener reads that tag
 * back and passes the hotel to onClick.
 */
package app.adapters

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.network.auth.UserApi
import app.model.Hotel
import app.utils.sizeOrZero
import app.utils.truncate
import pl.mkonferencja.mowievents.R

/**
 * color tints the group icon in every row; hotels may be null and can be replaced through
 * setHotels.
 */
class HotelAdapter(
    private val color: Int,
    private var hotels: ArrayList<Hotel>?,
    private val onClick: (Hotel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = hotels.sizeOrZero()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as HotelHolder
        // The !! relies on rows being bound only for positions counted by getItemCount, so the
        // list is set whenever a row is bound.
        val hotel = hotels!![position]

        // Set on every bind because holders are recycled; the click listener in HotelHolder reads
        // this tag, so a click reports the hotel the row shows now.
        viewHolder.root.tag = hotel

        viewHolder.nameText?.text = hotel.name

        viewHolder.addressText?.text = hotel.address?.description()

        // Promo section
        if (!hotel.specialOffer.isNullOrEmpty()) {
            // Both branches set visibility because a recycled row keeps whatever state its
            // previous hotel left.
            viewHolder.promoLayout?.visibility = View.VISIBLE
            viewHolder.promoText?.text = hotel.specialOffer?.truncate()
        } else {
            viewHolder.promoLayout?.visibility = View.GONE
        }

        // Group section
        if (showGroupName && !hotel.groupIds.isNullOrEmpty()) {
            viewHolder.groupText?.visibility = View.VISIBLE
            viewHolder.groupText?.text = UserApi.getGroupNames(hotel.groupIds)
        } else {
            viewHolder.groupText?.visibility = View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HotelHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hotel, parent, false))
    }

    /**
     * Whether rows show their hotel's group names; the list sets it again on every load.
     */
    var showGroupName = UserApi.canPush()

    /**
     * Only swaps the reference; rows change after the caller triggers a RecyclerView refresh.
     */
    fun setHotels(hotels: ArrayList<Hotel>?) {
        this.hotels = hotels
    }


    inner class HotelHolder(v: View) : RecyclerView.ViewHolder(v) {

        val root = v
        val nameText: TextView? = v.findViewById(R.id.txtHotelName)
        val groupText: TextView? = v.findViewById(R.id.textViewHotelGroup)
        val addressText: TextView? = v.findViewById(R.id.txtHotelAddress)
        val promoLayout: LinearLayout? = v.findViewById(R.id.llHotelPromo)
        val promoText: TextView? = v.findViewById(R.id.txtHotelPromo)
        val arrowImage: ImageView? = v.findViewById(R.id.imgArrow)

        /**
         * Runs once per inflated row, not on every bind. The group icon goes in the right slot
         * (order left, top, right, bottom), so index 2 of compoundDrawables is the one tinted with
         * color.
         */
        init {
            // Click listener
            v.setOnClickListener {
                onClick(it.tag as Hotel)
            }
            // Fix color of arrow
            arrowImage?.setColorFilter(ContextCompat.getColor(arrowImage.context, R.color.text_color_primary))
            // Icon for group
            groupText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group, 0)
            // Fix color for icon
            groupText?.compoundDrawables?.getOrNull(2)?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

    }

}
