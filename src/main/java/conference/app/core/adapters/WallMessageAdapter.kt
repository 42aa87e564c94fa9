/*
 * Shows ChatRoom items in the wall row layout, reusing WallAdapter.ViewHolder and its bind.
 * setItems replaces the whole list and redraws every row. Each created holder gets its click
 * listeners once. At click time they pass the holder's position, through ifBound, to one Listener
 * method per control.
 */
package conference.app.core.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapters.WallAdapter
import app.model.ChatRoom
import pl.mkonferencja.mowievents.R

/**
 * The header row of the post detail screen: the post laid out as in the wall list, whole.
 */
class WallMessageAdapter(private val listener: Listener) : RecyclerView.Adapter<WallAdapter.ViewHolder>() {

    /**
     * Empty until setItems is called, so the list shows no rows before then.
     */
    private var items: List<ChatRoom> = emptyList()

    interface Listener {
        fun onImageClick(view: View?, position: Int)
        fun onMoreClick(view: View?, position: Int)
        fun onAvatarClick(view: View?, position: Int)
        fun onLikeClick(view: View?, position: Int)
        fun onSaveImageClick(view: View?, position: Int)
        fun onVideoClick(view: View?, position: Int)
        fun onCommentsClick(position: Int)
        fun onLikesClick(position: Int)
        fun onPhotoClick(view: View?, position: Int)
    }

    fun setItems(messages: List<ChatRoom>) {
        // Keeps a reference to the caller's list rather than a copy; later changes to that list
        // show only after another notify.
        items = messages
        // Rebinds every row with no diffing, which is enough for a list of this size.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallAdapter.ViewHolder {
        val holder = WallAdapter.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_wall, parent, false))
        // Listeners are attached here instead of in onBindViewHolder, so a recycled holder never
        // collects duplicates. The position is looked up on each click, not captured when the
        // holder is created.
        holder.moreButton.setOnClickListener { v -> holder.ifBound { listener.onMoreClick(v, it) } }
        holder.avatarView.setOnClickListener { v -> holder.ifBound { listener.onAvatarClick(v, it) } }
        holder.likeButton.setOnClickListener { v -> holder.ifBound { listener.onLikeClick(v, it) } }
        // The likes and comments callbacks take only the position, not the view.
        holder.likesView.setOnClickListener { holder.ifBound { listener.onLikesClick(it) } }
        holder.commentsView.setOnClickListener { holder.ifBound { listener.onCommentsClick(it) } }
        holder.shareButton.setOnClickListener { v -> holder.ifBound { listener.onSaveImageClick(v, it) } }
        holder.videoView.setOnClickListener { v -> holder.ifBound { listener.onVideoClick(v, it) } }
        holder.photoView.setOnClickListener { v -> holder.ifBound { listener.onPhotoClick(v, it) } }
        // A long press on the photo goes to onImageClick. Returning true consumes it, so no
        // ordinary photo click follows.
        holder.photoView.setOnLongClickListener { v ->
            holder.ifBound { listener.onImageClick(v, it) }
            true
        }
        return holder
    }

    override fun onBindViewHolder(holder: WallAdapter.ViewHolder, position: Int) {
        // RecyclerView passes positions within getItemCount, so the index stays in range while the
        // list is unchanged.
        holder.bind(items[position])
    }
}
