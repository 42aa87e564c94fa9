/*
 * Shows wall posts, as ChatRoom items, in item_wall rows and reports every tap to Listener with
 * the row's adapter position. update replaces the whole list and redraws every row, while retry
 * rebinds only the row with the matching id. Click handlers are set once per holder and read the
 * position at tap time through ifBound. Every bind also reports its position to onItemShown.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.conference.DateFormats
import app.conference.ImageLoader
import app.model.ChatRoom
import app.utils.AppUtils
import com.bumptech.glide.Glide
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

/**
 * The wall posts; positions handed to the listener index [items].
 */
class WallAdapter(private val listener: Listener) : RecyclerView.Adapter<WallAdapter.ViewHolder>() {

    /**
     * Owned by the adapter; update replaces its contents.
     */
    val items: MutableList<ChatRoom> = ArrayList()

    interface Listener {
        fun onItemClick(view: View?, position: Int)
        fun onShareClick(view: View?, position: Int)
        fun onMenuClick(view: View?, position: Int)
        fun onAvatarClick(view: View?, position: Int)
        fun onLikeClick(view: View?, position: Int)
        // Called from every bind, so it can fire more than once for the same position.
        fun onItemShown(position: Int)
        fun onCommentClick(position: Int)
        fun onPhotoClick(view: View?, position: Int)
        fun onVideoClick(view: View?, position: Int)
    }

    /**
     * The old rows are cleared and the new ones copied in, then notifyDataSetChanged redraws every
     * row without item animations.
     */
    fun update(messages: List<ChatRoom>) {
        items.clear()
        items.addAll(messages)
        notifyDataSetChanged()
    }

    /** Binds the row of this post again, e.g. after its like state changed. */
    fun retry(message: ChatRoom) {
        // The first row with the same id is rebound; if there is no such row, nothing happens.
        val position = items.indexOfFirst { it.id == message.id }
        if (position >= 0) {
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_wall, parent, false))
        // Each handler reads the position only at tap time, so a row being removed reports
        // nothing.
        holder.itemView.setOnClickListener { v -> holder.ifBound { listener.onItemClick(v, it) } }
        holder.shareButton.setOnClickListener { v -> holder.ifBound { listener.onShareClick(v, it) } }
        holder.moreButton.setOnClickListener { v -> holder.ifBound { listener.onMenuClick(v, it) } }
        holder.avatarView.setOnClickListener { v -> holder.ifBound { listener.onAvatarClick(v, it) } }
        holder.likeButton.setOnClickListener { v -> holder.ifBound { listener.onLikeClick(v, it) } }
        // The comment tap passes only the position, without the view.
        holder.commentsView.setOnClickListener { holder.ifBound { listener.onCommentClick(it) } }
        holder.photoView.setOnClickListener { v -> holder.ifBound { listener.onPhotoClick(v, it) } }
        holder.videoView.setOnClickListener { v -> holder.ifBound { listener.onVideoClick(v, it) } }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
        listener.onItemShown(position)
    }

    /** One post: author, date, text, photo or video, likes and comments. */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: ImageView = view.findViewById(R.id.imageViewWallAvatar)
        val nameView: TextView = view.findViewById(R.id.textViewWallName)
        val dateView: TextView = view.findViewById(R.id.textViewWallDate)
        val moreButton: ImageButton = view.findViewById(R.id.imageButtonWallMore)
        val contentView: TextView = view.findViewById(R.id.textViewWallContent)
        val photoView: ImageView = view.findViewById(R.id.imageViewWallPhoto)
        val videoView: ImageView = view.findViewById(R.id.imageViewWallVideo)
        val likeButton: ImageButton = view.findViewById(R.id.imageButtonWallLike)
        val likesView: TextView = view.findViewById(R.id.textViewWallLikes)
        val commentsView: TextView = view.findViewById(R.id.textViewWallComments)
        val shareButton: ImageButton = view.findViewById(R.id.imageButtonWallShare)

        /** Runs the action with the adapter position, unless the row is not bound. */
        fun ifBound(action: (Int) -> Unit) {
            // bindingAdapterPosition is NO_POSITION when the holder is no longer bound to an item.
            if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                action(bindingAdapterPosition)
            }
        }

        fun bind(item: ChatRoom) {
            val participant = item.participant
            // No participant gives an empty name, a blank first name shows the nick, and otherwise
            // first and last name are joined by a space.
            nameView.text = when {
                participant == null -> ""
                AppUtils.isBlankText(participant.firstName) -> participant.nick
                else -> participant.firstName + " " + participant.lastName
            }
            // ic_no_avatar is passed as the placeholder for the author's photo.
            ImageLoader.loadPlaceholder(avatarView, participant?.photo, R.drawable.ic_no_avatar)
            // Formatted in the event timezone from the config.
            dateView.text = DateFormats.formatTimestampWithZone(
                MKApp.instance!!.appConfig?.timezone, item.createdAt, DateFormats.dateTimeFormat, false
            )
            contentView.text = AppUtils.fromHtml(item.content)
            contentView.visibility = if (AppUtils.hasText(item.content)) View.VISIBLE else View.GONE
            // The list shows the start of long posts; the detail screen shows them whole.
            contentView.maxLines = if (item.isExpanded) Int.MAX_VALUE else 6

            val hasPhoto = AppUtils.hasText(item.photo)
            photoView.visibility = if (hasPhoto) View.VISIBLE else View.GONE
            // With no photo, Glide's clear cancels any earlier load into this view, so a recycled
            // row does not show another post's image.
            if (hasPhoto) {
                Glide.with(photoView).load(item.photo).placeholder(R.drawable.rect_dash).into(photoView)
            } else {
                Glide.with(photoView).clear(photoView)
            }
            videoView.visibility = if (AppUtils.hasText(item.video)) View.VISIBLE else View.GONE
            // The share button appears only on posts with a photo.
            shareButton.visibility = if (hasPhoto) View.VISIBLE else View.GONE

            // Uses the platform star drawables: filled when liked, empty otherwise.
            likeButton.setImageResource(if (item.liked) android.R.drawable.star_big_on else android.R.drawable.star_big_off)
            likesView.text = item.likesCount.toString()
            // A null comment count is shown as 0.
            commentsView.text = commentsView.resources.getString(R.string.wall_comments_count, item.commentsCount ?: 0)
        }
    }
}
