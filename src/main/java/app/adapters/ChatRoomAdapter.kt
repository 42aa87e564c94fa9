package app.adapters

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.conference.AppConfig
import app.conference.ImageLoader.loadImage
import app.core.chat.ChatRoom
import app.conference.DateFormats.dateTimeSecondsFormat
import app.conference.DateFormats.formatTimestampWithZone
import com.google.android.material.imageview.ShapeableImageView
import app.utils.fadeIn
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

/**
 * View types come straight from each room's `flags`. 0 is a section header; any other value is a
 * clickable room row.
 */
class ChatRoomAdapter(
    private val context: Activity,
    private val onItemClick: (ChatRoom) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var chatRooms: MutableList<ChatRoom> = mutableListOf()
    val items: MutableList<ChatRoom>
        get() = chatRooms
    var lastMessageText: String = ""
    var generalChannelText: String = ""
    /**
     * These strings stay empty until the first view holder is created, which fills them from the
     * activity.
     */
    var privateChannelText: String = ""

    inner class ChatRoomViewHolder(v: View, val viewType: Int) : RecyclerView.ViewHolder(v) {

        val headerNameView: TextView? = itemView.findViewById(R.id.headerName)
        val roomNameView: TextView? = itemView.findViewById(R.id.textViewRoomName)
        val roomDateView: TextView? = itemView.findViewById(R.id.textViewRoomDate)
        val roomLetterView: TextView? = itemView.findViewById(R.id.textViewRoomLetter)
        val badgeView: ShapeableImageView? = itemView.findViewById(R.id.badge)
        val roomImageView: ShapeableImageView? = itemView.findViewById(R.id.imageViewRoomImage)

        init {
            // Every holder creation reloads the strings. A holder always exists before
            // `onBindViewHolder` runs, so binding never sees them empty.
            lastMessageText = context.getString(R.string.last_message)
            generalChannelText = context.getString(R.string.general_channel)
            privateChannelText = context.getString(R.string.private_channel)
            val settings = settings
            // Only room rows take taps; headers get no click listener.
            if (viewType == 1) {
                itemView.setOnClickListener {
                    if (adapterPosition > -1) {
                        onItemClick.invoke(chatRooms[adapterPosition])
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return chatRooms.size
    }

    override fun getItemViewType(position: Int): Int {
        // `onCreateViewHolder` inflates the header layout only for 0, and every other value gets
        // the room layout. The views are nullable because the two layouts share this holder class.
        return chatRooms[position].flags
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ChatRoomViewHolder
        val item = chatRooms[position]
        when (viewHolder.viewType) {
            0 -> {
                if (item.type == 1) {
                    viewHolder.headerNameView?.text = generalChannelText
                } else {
                    viewHolder.headerNameView?.text = privateChannelText
                }
            }
            else -> {
                // The letter is hidden and the image cleared first, so a recycled row does not
                // keep the previous room's letter or avatar.
                viewHolder.roomLetterView?.visibility = View.GONE

                viewHolder.roomImageView?.setImageDrawable(null)

                if (item.type == 1) {
                    viewHolder.roomImageView?.backgroundTintList =
                        ColorStateList.valueOf(settings.accentColor)

                    viewHolder.roomLetterView?.visibility = View.VISIBLE
                    viewHolder.roomLetterView?.text =
                        if (item.name.isNotEmpty()) "${item.name[0]}" else "O"
                    viewHolder.roomImageView.loadImage(null)
                } else {
                    viewHolder.roomImageView?.backgroundTintList =
                        ColorStateList.valueOf(Color.WHITE)
                    viewHolder.roomImageView.loadImage(
                        item.avatar,
                        R.drawable.ic_no_avatar
                    )
                }

                viewHolder.roomNameView?.text = item.name

                // A timestamp of 0 or `empty` set means there is no last message, so the date line
                // is cleared.
                if (item.timestamp == 0 || item.empty == true) {
                    viewHolder.roomDateView?.text = ""
                } else {
                    viewHolder.roomDateView?.text = lastMessageText + " " +
                            formatTimestampWithZone(
                                settings.timezone,
                                item.timestamp,
                                dateTimeSecondsFormat,
                                false
                            )
                }

                // The badge is made invisible on every bind and faded in only for unread messages,
                // so recycled rows drop a stale badge.
                viewHolder.badgeView?.alpha = 0f
                if (item.messageCount > 0) {
                    viewHolder.badgeView?.fadeIn {
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType == 0) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_chat_room_header, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_chat_room, parent, false)
        }
        return ChatRoomViewHolder(view, viewType)
    }

    // App-wide config, or a fresh one when the app has none yet
    val settings: AppConfig
        get() {
            // Read on every access, so a config set on the app later is picked up. Until then each
            // access builds a new `AppConfig`. Throws `NullPointerException` if `MKApp.instance`
            // is unset.
            val app = MKApp.instance!!
            return app.appConfig ?: AppConfig(context, null)
        }
}
