/*
 * Binds stream entries to cards showing a title, HTML description, password, logo and date range,
 * plus a join button that passes the row's Stream to the supplied callback. Each holder wires its
 * click handlers and accent colors once, when it is created. onBindViewHolder then resets most
 * fields of the recycled holder and posts an EllipsisCheckRunnable, which decides after layout
 * whether the collapsed description needs the more button. That button toggles the description
 * between two and 100 lines. StreamDiffCallback compares old and new lists for DiffUtil.
 */
package app.adapters

import android.content.res.ColorStateList
import android.graphics.drawable.AnimatedVectorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.conference.ImageLoader.loadImageNoFade
import app.conference.accentColor
import app.conference.DateFormats.dateTimeFormat
import app.conference.DateFormats.formatTimestampWithZone
import app.model.Stream
import com.google.android.material.button.MaterialButton
import app.utils.fromHtml
import app.utils.hasText
import pl.mkonferencja.mowievents.R

class StreamListAdapter(val onClick: (Stream) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both binding and the join click read this list by adapter position, so its contents must
     * match what the adapter last reported, or a click can pick the wrong entry.
     */
    var streams: MutableList<Stream> = mutableListOf()

    inner class StreamViewHolder(v: View, onClick: (Stream) -> Unit): RecyclerView.ViewHolder(v) {
        val root = v
        val titleView: TextView? = itemView.findViewById(R.id.textViewTitle)
        val detailsView: TextView = itemView.findViewById(R.id.textViewDetails)
        val dateView: TextView = itemView.findViewById(R.id.textViewDate)
        val zoomView: TextView = itemView.findViewById(R.id.textViewZoom)
        val passView: TextView = itemView.findViewById(R.id.textViewPass)
        val logoView: ImageView = itemView.findViewById(R.id.imageViewLogoSmall)
        val joinButton: MaterialButton = itemView.findViewById(R.id.buttonJoin)
        val moreButton: MaterialButton = itemView.findViewById(R.id.buttonMore)

        init {
            joinButton.setOnClickListener { v ->
                if (adapterPosition == -1) return@setOnClickListener
                onClick.invoke(streams[adapterPosition])
            }
            moreButton.setOnClickListener {
                // maxLines doubles as the expanded state. A value of 2 means collapsed, so the
                // click expands to 100 lines and switches to the show-less label; any other value
                // collapses back to 2.
                val maxLines = detailsView.maxLines
                if (maxLines == 2) {
                    moreButton.icon = root.context.getDrawable(R.drawable.ic_animated_arrow_down)
                    (moreButton.icon as? AnimatedVectorDrawable)?.start()
                    moreButton.text = root.context?.getString(R.string.show_less)
                    detailsView.maxLines = 100
                } else {
                    moreButton.icon = root.context.getDrawable(R.drawable.ic_animated_arrow_up)
                    (moreButton.icon as? AnimatedVectorDrawable)?.start()
                    moreButton.text = root.context?.getString(R.string.show_more)
                    detailsView.maxLines = 2
                }
            }
            // Accent tinting runs once per holder, not per bind, so every row this holder later
            // shows keeps the same colors.
            joinButton.iconTint = ColorStateList.valueOf(accentColor())
            joinButton.strokeColor = ColorStateList.valueOf(accentColor())
            joinButton.setTextColor(accentColor())
            dateView.backgroundTintList = ColorStateList.valueOf(accentColor())
        }
    }

    override fun getItemCount(): Int {
        return  streams.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as StreamViewHolder
        // getOrNull keeps a stale position from throwing; a null item then clears the title
        // through the safe calls.
        val item = streams.getOrNull(position)
        viewHolder.titleView?.text = item?.streamName

        viewHolder.detailsView.text = item?.streamDescription?.trim().fromHtml()
        viewHolder.detailsView.visibility = View.VISIBLE
        // A recycled holder may still be expanded from a previous row, so every bind starts
        // collapsed at two lines, matching the show-more label set below.
        viewHolder.detailsView.maxLines = 2
        val ctx = viewHolder.root.context
        ctx?.let { context ->
            viewHolder.moreButton.text = context.getString(R.string.show_more)
            viewHolder.moreButton.icon = ContextCompat.getDrawable(context, R.drawable.ic_animated_arrow_down)
            if (item?.streamPassword.hasText()) {
                viewHolder.passView.text = context.getString(R.string.password_to_stream, item?.streamPassword)
            } else {
                viewHolder.passView.text = null
            }
        }

        // Line and ellipsis counts exist only after layout, so the check is posted to run later
        // instead of reading them here.
        viewHolder.detailsView.post(EllipsisCheckRunnable(viewHolder))

        // The check reads the converted text, so a description that converts to nothing still
        // hides the view.
        if (viewHolder.detailsView.text.isNullOrEmpty()) {
            viewHolder.detailsView.visibility = View.GONE
        }

        if (viewHolder.passView.text.isNullOrEmpty()) {
            viewHolder.passView.visibility = View.GONE
        } else {
            viewHolder.passView.visibility = View.VISIBLE
        }

        // `streamType` 1 shows the zoom label and the join text; 0 and 2 show the open text. Any
        // other value leaves the text and zoom visibility as the recycled holder had them.
        when (item?.streamType) {
            0, 2 -> {
                viewHolder.joinButton.text = viewHolder.root.context?.getString(R.string.open)
                viewHolder.zoomView.visibility = View.GONE
            }
            1 -> {
                viewHolder.joinButton.text = viewHolder.root.context?.getString(R.string.join)
                viewHolder.zoomView.visibility = View.VISIBLE
            }
        }

        // Clearing the drawable when there is no photo stops a recycled holder from keeping the
        // previous row's logo.
        if (item?.photo.hasText()) {
            viewHolder.logoView.visibility = View.VISIBLE
            viewHolder.logoView.loadImageNoFade(item?.photo, R.drawable.rect_dash)
        } else {
            viewHolder.logoView.visibility = View.GONE
            viewHolder.logoView.setImageDrawable(null)
        }

        // A null `streamStart` leaves whatever date text the holder already showed.
        item?.streamStart?.let {
            viewHolder.dateView.text = formatTimestampWithZone(null, it, dateTimeFormat, false)
        }

        item?.streamEnd?.let {
            // A `streamEnd` of 0 means no end time. Otherwise the range reads "start - end", appended
            // to the start text set above.
            if (it != 0) {
                viewHolder.dateView.append(" - ")
                viewHolder.dateView.append(formatTimestampWithZone(null, it, dateTimeFormat, false))
            }
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.item_stream, parent, false)
        return StreamViewHolder(item, onClick)
    }

    /**
     * Compares two snapshots of the stream list by index, as DiffUtil requires.
     */
    class StreamDiffCallback(
        private val oldItems: List<Stream>,
        private val newItems: List<Stream>
    ) : DiffUtil.Callback() {

        override fun getOldListSize() = oldItems.size

        override fun getNewListSize() = newItems.size

        /**
         * Rows are matched by `id`. Contents are compared only by `version`, so a change in other
         * fields under the same revision is not redrawn.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition].id == newItems[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition].version == newItems[newItemPosition].version
        }

    }
}
