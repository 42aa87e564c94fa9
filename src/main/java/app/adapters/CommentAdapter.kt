/*
 * Shows wall comments in item_wall_comment rows, binding each comment's text, author name, avatar
 * and time. Each new CommentViewHolder reloads the current user and admin flag from UserApi into
 * adapter fields, and onBindViewHolder reads those fields to decide whether the delete button
 * shows. Avatar and delete-button taps go through CommentClickListener. It resolves the holder's
 * current adapter position and forwards the tap to the optional CommentActionListener.
 */
package app.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import app.conference.ImageLoader
import app.network.auth.UserApi
import app.model.Comment
import app.model.Participant as MeetingSlot
import app.model.User
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CommentAdapter(private val listener: CommentActionListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dateFormat = SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.getDefault())
    var comments = ArrayList<Comment>()
    /**
     * Written by each holder's init rather than by the adapter. It stays null until the first
     * holder is created.
     */
    private var currentUser: User? = null
    private var isAdmin = false

    /**
     * onDeleteClick receives the binding adapter position, not a comment id, so the receiver has
     * to look the comment up in comments.
     */
    interface CommentActionListener {
        fun onDeleteClick(position: Int)
        fun onAvatarClick(meetingSlot: MeetingSlot?, imageView: ImageView)
    }

    override fun getItemCount() = comments.size

    /** Shows the given comments; null shows none. */
    fun updateComments(items: List<Comment>?) {
        // Copies the items into a fresh ArrayList, so later changes to the caller's list do not
        // alter what is shown. No diff is computed, so every row is redrawn.
        comments = ArrayList(items ?: emptyList())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = baseHolder as CommentViewHolder
        val comment: Comment? = comments[position]
        val meetingSlot = comment?.participant
        // If both createdBy and the current user id are null, this comparison is true and the row
        // counts as the viewer's own.
        val isCommentAuthor = comment?.createdBy == currentUser?.id

        // The button is hidden only for a non-admin viewing their own comment. It is shown in
        // every other case, including admins viewing their own comments.
        if (isCommentAuthor && !isAdmin) {
            holder.deleteButton?.visibility = View.GONE
        } else {
            holder.deleteButton?.visibility = View.VISIBLE
        }

        // Empty or null content marks a removed comment. The delete button is hidden even if the
        // step above showed it, and a localized placeholder appears in italics. The else branch
        // restores the normal style, because a recycled row may still carry italics from a removed
        // comment.
        if (comment?.content.isNullOrEmpty()) {
            holder.deleteButton?.visibility = View.GONE
            holder.commentText?.setTypeface(holder.commentText.typeface, Typeface.ITALIC)
            holder.commentText?.setText(holder.commentText.resources?.getString(R.string.alert_comment_removed))
        } else {
            holder.commentText?.setTypeface(Typeface.create(holder.commentText.typeface, Typeface.NORMAL))
            holder.commentText?.text = comment?.content
        }

        // createdAt is in seconds and is multiplied by 1000 to give milliseconds; for example,
        // 1700 becomes 1,700,000 ms. A null timestamp becomes 0, the epoch start.
        holder.dateView?.text = dateFormat.format(Date((comment?.createdAt ?: 0) * 1000L))

        meetingSlot?.let {
            // Uses "first last" when the first name is not blank, otherwise the nick.
            holder.userName?.text = if (!AppUtils.isBlankText(it.firstName)) it.firstName + " " + it.lastName else it.nick
            holder.avatarView?.let { img ->
                ImageLoader.loadPlaceholder(
                    img, it.photo, R.drawable.ic_no_avatar
                )
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_wall_comment, parent,
            false
        )
        return CommentViewHolder(view)
    }

    inner class CommentViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val commentText: TextView? = v.findViewById(R.id.textViewCommentText)
        val userName: TextView? = v.findViewById(R.id.textViewCommentUser)
        val dateView: TextView? = v.findViewById(R.id.textViewCommentDate)
        val avatarView: ShapeableImageView? = v.findViewById(R.id.imageViewCommentAvatar)
        val deleteButton: ImageButton? = v.findViewById(R.id.imageButtonDeleteWall)

        // index 0: avatar click, index 1: delete / more button click
        inner class CommentClickListener(
            private val index: Int, private val holder: CommentViewHolder
        ) : View.OnClickListener {
            override fun onClick(v: View) {
                when (index) {
                    0 -> {
                        // The position is NO_POSITION while the row is being removed or before
                        // layout catches up. Such taps are dropped, so comments is never indexed
                        // with -1.
                        if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
                            listener?.onAvatarClick(
                                comments[holder.bindingAdapterPosition].participant, v as ImageView
                            )
                        }
                    }
                    1 -> {
                        if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
                            listener?.onDeleteClick(holder.bindingAdapterPosition)
                        }
                    }
                }
            }

        }

        init {
            // Runs for every created holder, so the adapter-wide currentUser and isAdmin reflect
            // the latest load. MKApp.instance must be set, or the non-null assertion throws.
            currentUser = UserApi(MKApp.instance!!.applicationContext).loadCurrentUser()
            isAdmin = UserApi.isAdmin()

            avatarView?.setOnClickListener(CommentClickListener(0, this))
            // Admins get a delete icon and others a "more" icon, but both route to onDeleteClick.
            if (isAdmin) {
                deleteButton?.setImageResource(R.drawable.ic_delete_small)
            } else {
                deleteButton?.setImageResource(R.drawable.ic_more)
            }
            deleteButton?.setOnClickListener(CommentClickListener(1, this))
        }
    }
}
