/*
 * Lists speakers and category headers from a single list, using one row layout for both and
 * switching between the header strip and the speaker content through visibility. Rows are recycled
 * through a ViewHolder kept in the view's tag. Each bind sets the visibility of the header and the
 * divider, so a reused row does not keep the look of the other kind.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.google.android.material.imageview.ShapeableImageView
import app.model.Speaker
import app.conference.ImageLoader
import pl.mkonferencja.mowievents.R
import app.utils.AppUtils.isBlankText
import app.utils.sizeOrZero

class SpeakersAdapter(context: Context, var items: ArrayList<Speaker>?) : BaseAdapter() {

    companion object {
    }

    private class ViewHolder {
        var headerView: View? = null
        var dividerView: View? = null
        var headerNameView: TextView? = null
        var titleView: TextView? = null
        var textView: TextView? = null
        var avatarView: ShapeableImageView? = null
    }

    /**
     * The inflater is obtained once from the constructor's context, and the context itself is not
     * stored.
     */
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return items.sizeOrZero()
    }

    override fun getItem(position: Int): Any? {
        return items!![position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getItemViewType(position: Int): Int {
        // Header entries report type 1 and speaker entries report type 0.
        return if (items!![position].isCategoryHeader) 1 else 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val data = items!![position]
        val header = data.isCategoryHeader

        var view: View
        val holder: ViewHolder

        // Every child view is looked up at inflation whatever the row kind is, because the same
        // layout serves both headers and speakers.
        if (null == convertView) {
            holder = ViewHolder()

            view = inflater.inflate(R.layout.item_speaker, parent, false)
            holder.headerView = view.findViewById(R.id.header)
            holder.dividerView = view.findViewById(R.id.view)
            holder.headerNameView = view.findViewById(R.id.textViewHeaderName)
            holder.titleView = view.findViewById(R.id.textViewSpeakerTitle)
            holder.textView = view.findViewById(R.id.textViewSpeakerText)
            holder.avatarView = view.findViewById(R.id.imageViewSpeaker)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        if (!header) {
            holder.headerView?.visibility = View.GONE
            holder.dividerView?.visibility = View.VISIBLE
            // A blank title or name is replaced by an empty string, so a recycled row does not
            // keep another speaker's text.
            holder.titleView?.text = if (!isBlankText(data.title)) data.title else ""
            holder.textView?.text = if (!isBlankText(data.name)) data.name else ""
            holder.avatarView?.let { ImageLoader.loadImageNoFade(it, data.photo, R.drawable.ic_no_avatar) }
        } else {
            // The header colours come from the data item itself, so each category carries its own
            // background and text colour.
            holder.headerView?.setBackgroundColor(data.backgroundColor)
            holder.headerNameView?.setTextColor(data.textColor)
            holder.headerNameView?.text = data.categoryName
            holder.headerView?.visibility = View.VISIBLE
            holder.dividerView?.visibility = View.GONE
        }

        return view
    }

}
