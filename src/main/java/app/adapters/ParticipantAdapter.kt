/*
 * Binds Participant rows into item_speaker views, finding each view by id on every bind without a
 * view holder. The row header is always hidden. Item ids are the participant ids. selectable
 * switches the row background between the theme's selectableItemBackground and none, and a change
 * applies to rows as they are next bound.
 */
package app.adapters

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.conference.ImageLoader
import app.model.Participant
import pl.mkonferencja.mowievents.R

/**
 * Participants in item_speaker rows: avatar, name (or nick) and title with company. With
 * [selectable] the rows show the pressed state of a pickable item.
 */
class ParticipantAdapter(private val context: Context, var items: ArrayList<Participant>) : BaseAdapter() {

    var selectable = true

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Participant = items[position]

    override fun getItemId(position: Int): Long = items[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_speaker, parent, false)
        val participant = items[position]
        view.findViewById<View>(R.id.header).visibility = View.GONE
        // With no first name the nick is shown; otherwise first and last name, joined by a space.
        view.findViewById<TextView>(R.id.textViewSpeakerText).text =
            if (participant.firstName.isNullOrEmpty()) participant.nick else "${participant.firstName} ${participant.lastName}"
        // An empty string replaces a null subtitle, so a recycled row's old subtitle does not
        // stay.
        view.findViewById<TextView>(R.id.textViewSpeakerTitle).text = participant.subtitle ?: ""
        // ic_no_avatar is passed as the placeholder for the photo.
        ImageLoader.loadImageNoFade(view.findViewById<ImageView>(R.id.imageViewSpeaker), participant.photo, R.drawable.ic_no_avatar)

        if (selectable) {
            val background = TypedValue()
            // Resolves the theme attribute to a drawable resource id; true makes references
            // resolve through to the final resource.
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, background, true)
            view.setBackgroundResource(background.resourceId)
        } else {
            view.background = null
        }
        return view
    }
}
