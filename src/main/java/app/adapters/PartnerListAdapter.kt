/*
 * Shows partners in item_partner rows in the order of partners. The type header depends on the
 * previous partner, so the list must already be grouped by partnerTypeName for each type to get a
 * single header. For example, types A, A, B, A give headers on rows 0, 2 and 3.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.conference.ImageLoader
import app.model.Partner
import pl.mkonferencja.mowievents.R

/**
 * Partners with their logo and name; the partner type is shown as a header above the first partner
 * of each type. [displayMode] 2 gives compact rows without the short description.
 */
class PartnerListAdapter(var partners: ArrayList<Partner>, private val context: Context, private val displayMode: Int) : BaseAdapter() {

    override fun getCount(): Int = partners.size

    override fun getItem(position: Int): Partner = partners[position]

    override fun getItemId(position: Int): Long = partners[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_partner, parent, false)
        val partner = partners[position]

        val typeView = view.findViewById<TextView>(R.id.textViewPartnerType)
        val typeName = partner.partnerTypeName
        // Row 0 always starts a type; after that, a row starts one when its type name differs from
        // the row above.
        val newType = position == 0 || typeName != partners[position - 1].partnerTypeName
        // A header is hidden for a null or empty type name, even at the start of a group.
        typeView.visibility = if (newType && !typeName.isNullOrEmpty()) View.VISIBLE else View.GONE
        typeView.text = typeName

        view.findViewById<TextView>(R.id.textViewPartnerName).text = partner.name
        val descriptionView = view.findViewById<TextView>(R.id.textViewPartnerDescription)
        descriptionView.text = partner.shortDescription
        // Display mode 2 hides every description; other modes hide only empty ones.
        descriptionView.visibility = if (displayMode == 2 || partner.shortDescription.isNullOrEmpty()) View.GONE else View.VISIBLE
        // rect_dash is passed as the placeholder for the logo.
        ImageLoader.loadImageNoFade(view.findViewById<ImageView>(R.id.imageViewPartnerLogo), partner.photo, R.drawable.rect_dash)
        return view
    }
}
