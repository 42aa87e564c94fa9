/*
 * Renders chat messages in a RecyclerView and styles each bubble one way for messages by the given
 * user and another way for everyone else. getItemViewType splits rows into those two kinds, and
 * onCreateViewHolder inflates a separate layout for each. onBindViewHolder then colours, fills,
 * shows and hides views using the current AppConfig and the participant looked up in
 * ConferenceDatabase. ChatViewHolder wires the clicks: delete hands the message to onDelete, the
 * avatar opens the user's own screen or a participant profile, and the photo opens in
 * GalleryDetailActivity. Holders read items at click time, so the list must match what was last
 * notified.
 */
package app.adapters

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.conference.AppConfig
import app.conference.ConferenceDatabase
import app.conference.DateFormats
import app.conference.ImageLoader
import app.network.auth.UserApi
import app.core.chat.ChatMessage
import app.model.GalleryItem
import app.model.GalleryPhoto
import app.model.Participant
import app.model.User
import app.utils.AppUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.GalleryDetailActivity
import pl.elnobex.mkonferencja.activities.ProfileActivity
import pl.elnobex.mkonferencja.activities.UserActivity

/**
 * context must be an AppCompatActivity because it also starts the user, profile and gallery
 * screens with shared-element transitions and overrides their animations.
 */
class ChatAdapter(
    val context: AppCompatActivity,
    val user: User,
    val onDelete: (chatMessage: ChatMessage) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning a new list does not notify the adapter, and click handlers index this list by
     * getBindingAdapterPosition, so the two must be kept in step.
     */
    var items: ArrayList<ChatMessage> = ArrayList()
        set
    /**
     * Read only while binding, so after a change the delete button updates only on rows that are
     * bound again.
     */
    var canDelete: Boolean = false
        set
    /**
     * Evaluated once when the adapter is built; a later change in admin status does not reach this
     * adapter.
     */
    private var featureEnabled = UserApi.isAdmin()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Returns 1 for the signed-in user's own messages and 0 for everyone else;
        // onCreateViewHolder maps 1 to item_chat_user and 0 to item_chat.
        return if (items.get(position).getUserId() == user!!.id) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chatHolder: ChatViewHolder = holder as ChatViewHolder
        val message: ChatMessage =items.get(position)
        // The configManager property is read once into a local, so every colour below comes from
        // the same AppConfig and not from a fresh fallback on each access.
        val configManager: AppConfig = configManager!!
        chatHolder.messageView.setVisibility(View.VISIBLE)
        chatHolder.messageView.setText(message.getMessage())
        chatHolder.dateView.setText(
            DateFormats.formatTimestampWithZone(
                configManager.timezone,
                message.getTimestamp(),
                DateFormats.dayMonthTimeFormat,
                false
            ) + " "
        )
        // These resets run before the branches because holders are reused: the name starts hidden
        // and empty and the photo starts cleared and gone, so nothing carries over from the
        // message last bound here.
        chatHolder.nameView?.setVisibility(View.INVISIBLE)
        chatHolder.photoView.setImageDrawable(null)
        chatHolder.photoView.setVisibility(View.GONE)
        chatHolder.nameView?.setTextColor(configManager.chatInterlocutorTextColor)
        chatHolder.nameView?.setText(null)

        // Glide is started even when photoUrl is empty; the new request replaces any earlier one
        // on this view, and the visibility check below decides whether the view is seen.
        Glide.with(chatHolder.photoView.getContext())
            .asBitmap()
            .load(message.photoUrl)
            .placeholder(R.drawable.rect_dash_chat_placeholder)
            .into(chatHolder.photoView)
        if (AppUtils.hasText(message.photoUrl)) {
            chatHolder.photoView.setVisibility(View.VISIBLE)
        } else {
            chatHolder.photoView.setVisibility(View.GONE)
        }

        // The participant is looked up on every bind; null leaves the default avatar and, for
        // others' messages, no name.
        val participant: Participant? = ConferenceDatabase.getParticipant(context, message.getUserId())
        ImageLoader.loadImageNoFade(
            chatHolder.avatarView,
            participant?.photo,
            R.drawable.ic_no_avatar,
            false,
            false,
            {}
        )


        // Own messages take the chatUser colours for bubble, avatar ring and text, and links use
        // the date colour so they stand out from the message text.
        if (message.getUserId() == user!!.id) {
            // SRC_ATOP tints the existing background shape, keeping its outline but replacing its
            // colour.
            var background: Drawable = chatHolder.contentLayout.getBackground()
            background.setColorFilter(
                PorterDuffColorFilter(
                    configManager.chatUserBgColor,
                    PorterDuff.Mode.SRC_ATOP
                )
            )
            // The single entry's state spec of 0 matches every state, so the avatar stroke has
            // this one colour in all states.
            chatHolder.avatarView.setStrokeColor(
                ColorStateList(
                    arrayOf<IntArray>(
                        intArrayOf(0)
                    ), intArrayOf(configManager.chatUserBgColor)
                )
            )
            chatHolder.messageView.setTextColor(configManager.chatUserTextColor)
            chatHolder.messageView.setLinkTextColor(configManager.chatUserTextDateColor)
            chatHolder.dateView.setTextColor(configManager.chatUserTextDateColor)
            chatHolder.nameView?.setText(null)

            // spaceFrame is shown for text-only messages and hidden when a photo is attached;
            // being nullable, it is skipped for a layout without frameSpace.
            if (message.photoUrl.isNullOrEmpty()) {
                chatHolder.spaceFrame?.setVisibility(View.VISIBLE)
            } else {
                chatHolder.spaceFrame?.setVisibility(View.GONE)
            }
        } else {
            val background: Drawable = chatHolder.contentLayout.getBackground()
            background.setColorFilter(
                PorterDuffColorFilter(
                    configManager.chatInterlocutorBgColor,
                    PorterDuff.Mode.SRC_ATOP
                )
            )
            chatHolder.avatarView.setStrokeColor(
                ColorStateList(
                    arrayOf<IntArray>(
                        intArrayOf(0)
                    ), intArrayOf(configManager.chatInterlocutorBgColor)
                )
            )
            chatHolder.messageView.setTextColor(configManager.chatInterlocutorTextColor)
            chatHolder.messageView.setLinkTextColor(configManager.chatInterlocutorTextColor)
            chatHolder.dateView.setTextColor(configManager.chatInterlocutorTextDateColor)
            if (participant != null) {
                chatHolder.nameView?.setVisibility(View.VISIBLE)
                // The name is first plus last name when firstName has text, else the nick; the
                // subtitle then goes on a second line, and trim drops the newline when either side
                // is blank. Example: Ann, Lee and subtitle Sales give "Ann Lee\nSales", 13
                // characters, so both spans below cover indexes 8 to 13.
                var name: String =if (!AppUtils.isEmpty(participant.firstName)) (participant.firstName ?: "") + " " + (participant.lastName ?: "") else (participant.nick ?: "")
                val companyTitle: String = participant.subtitle ?: ""
                name = (name + "\n" + companyTitle).trim()
                val string = SpannableString(name)

                // With an empty subtitle the span range has zero length, which Android rejects for
                // SPAN_EXCLUSIVE_EXCLUSIVE; the empty catch then lets the name show without the
                // smaller styling.
                try {
                    val smaller =
                        RelativeSizeSpan(0.75f) // 0.x is where you set the value by which you want to reduce the text size.
                    string.setSpan(
                        smaller,
                        string.length - companyTitle.length,
                        string.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    ) // Span to make text smaller
                    string.setSpan(
                        ForegroundColorSpan(configManager.chatInterlocutorTextColor),
                        string.length - companyTitle.length,
                        string.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } catch (e: Exception) {
                }
                chatHolder.nameView?.setText(string)
            }
        }

        // Delete is shown only when the one-time admin check and canDelete both hold.
        if (featureEnabled && canDelete) {
            chatHolder.deleteButton.setVisibility(View.VISIBLE)
        } else {
            chatHolder.deleteButton.setVisibility(View.GONE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType 0 (others) uses item_chat and any other value (own messages) uses
        // item_chat_user; both share one holder class.
        if (viewType == 0) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_chat, parent, false)
            val configManager: AppConfig = configManager!!
            return ChatViewHolder(configManager, view, onDelete)
        } else {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_user, parent, false)
            val configManager: AppConfig = configManager!!
            return ChatViewHolder(configManager, view, onDelete)
        }
    }

    /**
     * Falls back to a new AppConfig(context, null) on every access while the app has no config.
     * MKApp.instance must not be null here.
     */
    private val configManager: AppConfig
        get() {
            // Nothing is stored, so each caller reads this property once into a local.
            return MKApp.instance!!
                .appConfig ?: AppConfig(
                context,
                null
            )
        }


    /**
     * It is inner so its listeners can read items, user and context from the adapter;
     * configManager and onDelete are used only in init.
     */
    inner class ChatViewHolder(
        configManager: AppConfig,
        v: View,
        onDelete: (chatMessage: ChatMessage) -> Unit
    ) :
        RecyclerView.ViewHolder(v) {
        val contentLayout: LinearLayout =
            itemView.findViewById<LinearLayout?>(R.id.linearLayoutItemChat)
        val dateView: TextView = itemView.findViewById<TextView?>(R.id.textViewChatDate)
        val messageView: TextView =
            itemView.findViewById<TextView?>(R.id.textViewChatMessage)
        /**
         * nameView and spaceFrame are nullable and every use goes through ?., so a layout without
         * these ids still binds.
         */
        val nameView: TextView? = itemView.findViewById<TextView?>(R.id.textViewChatName)

        val spaceFrame: FrameLayout? = itemView.findViewById<FrameLayout?>(R.id.frameSpace)

        val avatarView: ShapeableImageView = itemView.findViewById(R.id.imageViewAvatar)
        val photoView: ImageView =itemView.findViewById<ImageView?>(R.id.imageViewChatPhoto)
        val deleteButton: MaterialButton = itemView.findViewById<MaterialButton?>(R.id.buttonDelete)

        init {
            // LinkMovementMethod makes links in the message text tappable, and setClickable keeps
            // the TextView taking those touches.
            messageView.setMovementMethod(LinkMovementMethod.getInstance())
            messageView.setClickable(true)

            // Set once per holder, but onBindViewHolder overwrites this colour with
            // chatInterlocutorTextColor on every bind.
            nameView?.setTextColor(configManager.chatNameTextColor)

            // Clicks return early at -1 (NO_POSITION) and otherwise read items at the current
            // position, so the message passed is the one shown now, even after rows have moved.
            deleteButton.setOnClickListener(View.OnClickListener { v: View? ->
                if (getBindingAdapterPosition() == -1) return@OnClickListener
                onDelete(items.get(getBindingAdapterPosition()))
            })
            avatarView.setOnClickListener(View.OnClickListener { view: View? ->
                if (getBindingAdapterPosition() == -1) return@OnClickListener
                val imageView: ImageView = view as ImageView
                val message: ChatMessage = items.get(getBindingAdapterPosition())
                // Own avatars open UserActivity with no extras. Other avatars open ProfileActivity
                // with the Participant as the "object" extra, and nothing happens when the
                // participant is not in the database. The "gallery" shared-element name has to
                // match a transition name in the started screen for the animation to link the
                // views.
                if (message.getUserId() == user!!.id) {
                    val intent: Intent = Intent(
                        context,
                        UserActivity::class.java
                    )
                    val options: ActivityOptionsCompat =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                            context,
                            imageView,
                            "gallery"
                        )
                    context.startActivity(intent, options.toBundle())
                } else {
                    val participant: Participant? =
                        ConferenceDatabase.getParticipant(context, message.getUserId())
                    if (participant != null) {
                        val options: ActivityOptionsCompat =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(
                                context,
                                imageView,
                                "gallery"
                            )
                        val bndlanimation: Bundle? = options.toBundle()
                        val intent: Intent = Intent(
                            context,
                            ProfileActivity::class.java
                        )
                        intent.putExtra("object", participant)
                        context.startActivity(intent, bndlanimation)
                        // Called right after startActivity so these slide animations apply to this
                        // launch.
                        context.overridePendingTransition(
                            R.anim.slide_in_right,
                            R.anim.slide_from_center_to_left
                        )
                    }
                }
            })
            photoView.setOnClickListener(View.OnClickListener { view: View? ->
                if (getBindingAdapterPosition() == -1) return@OnClickListener
                val imageView: ImageView = view as ImageView
                val message: ChatMessage = items.get(getBindingAdapterPosition())
                // The message's photo URL is wrapped in a GalleryPhoto, which
                // GalleryDetailActivity receives as the "photo" extra.
                val item: GalleryItem = GalleryPhoto()
                item.photo =(message.photoUrl)
                val intent: Intent = Intent(
                    context,
                    GalleryDetailActivity::class.java
                )
                intent.putExtra("photo", item)
                val options: ActivityOptionsCompat =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                        context,
                        imageView!!,
                        "gallery"
                    )
                context.startActivity(intent, options.toBundle())
            })
        }
    }
}
