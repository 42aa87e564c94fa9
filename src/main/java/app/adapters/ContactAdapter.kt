/*
 * Displays contacts in item_contact rows, either as a full card or as a description-only block. A
 * full card holds a photo, name, title, phone and e-mail, and is used for type 1. A group-name
 * label appears under each row when showGroups is true; the caller can set it through
 * setShowGroups, or each new holder takes it from UserApi.canPush(). ContactClickListener handles
 * taps on phone, e-mail and photo by looking up the contact at the holder's current position and
 * calling the onClick or onImageClick lambda. iconTint colours the button icons and the group
 * icon.
 */
package app.adapters

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import app.conference.ImageLoader
import app.network.auth.UserApi
import app.model.Contact
import app.model.GalleryItem
import app.model.GalleryPhoto
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R

/**
 * onClick receives action 0 for the phone button and 1 for the e-mail button. onImageClick
 * receives the tapped view and a GalleryPhoto built from the contact's photo.
 */
class ContactAdapter(
    private val iconTint: Int, var items: ArrayList<Contact>?,
    private val onImageClick: (view: View, galleryItem: GalleryItem) -> Unit,
    private val onClick: (contact: Contact, action: Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var showGroups = false
    /**
     * Once true, holder creation stops overwriting showGroups with the UserApi default, so the
     * caller's choice holds for holders built later.
     */
    private var showGroupsSet = false

    /** The listed contacts; the same list as items. */
    var contacts: ArrayList<Contact>?
        get() = items
        set(value) {
            items = value
        }

    /**
     * Affects only rows bound afterwards. No notify call is made, so visible rows keep their old
     * group label until they are rebound.
     */
    fun setShowGroups(show: Boolean) {
        showGroups = show
        showGroupsSet = true
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false)
        return ContactViewHolder(view)
    }

    /**
     * A null list counts as empty, so RecyclerView binds no rows for it.
     */
    override fun getItemCount() = items?.size ?: 0

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder,
    position: Int
    ) {
        val holder = baseHolder as ContactViewHolder
        val contact = items!![position]

        // Every view is made visible first because holders are recycled. Each branch below then
        // hides what this contact lacks.
        holder.phoneButton.visibility = View.VISIBLE
        holder.emailButton.visibility = View.VISIBLE
        holder.descriptionView.visibility = View.VISIBLE
        holder.photoView.visibility = View.VISIBLE
        holder.nameView.visibility = View.VISIBLE
        holder.titleView.visibility = View.VISIBLE

        // Type 1 is the full person card. Any other type shows only the HTML description, with no
        // check for emptiness.
        if (contact.type == 1) {

            if (TextUtils.isEmpty(contact.description)) {
                holder.descriptionView.visibility = View.GONE
            } else {
                holder.descriptionView.text = AppUtils.fromHtml(contact.description)
            }

            holder.titleView.text = contact.additionalDescription
            holder.nameView.text = contact.name
            // A blank phone or e-mail hides the matching button instead of showing an empty one.
            if (!AppUtils.isBlankText(contact.phone)) {
                holder.phoneButton.text = contact.phone
            } else {
                holder.phoneButton.visibility = View.GONE
            }
            if (!AppUtils.isBlankText(contact.email)) {
                holder.emailButton.text = contact.email
            } else {
                holder.emailButton.visibility = View.GONE
            }

            ImageLoader.loadImage(
                holder.photoView, contact.photo, R.drawable.ic_no_avatar
            )
        } else {
            holder.photoView.visibility = View.GONE
            holder.nameView.visibility = View.GONE
            holder.titleView.visibility = View.GONE
            holder.phoneButton.visibility = View.GONE
            holder.emailButton.visibility = View.GONE

            holder.descriptionView.text = AppUtils.fromHtml(contact.description)
        }

        // The label needs both the flag and a non-empty groupIds string. UserApi turns the ids
        // into the displayed names.
        if (showGroups && !TextUtils.isEmpty(contact.groupIds)) {
            holder.textViewContactGroup.visibility = View.VISIBLE
            holder.textViewContactGroup.text = UserApi.getGroupNames(contact.groupIds)
        } else {
            holder.textViewContactGroup.visibility = View.GONE
        }

    }

    inner class ContactViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView: TextView = v.findViewById(R.id.textViewContactTitle)
        val nameView: TextView = v.findViewById(R.id.textViewContactName)
        val textViewContactGroup: TextView = v.findViewById(R.id.textViewContactGroup)
        val phoneButton: MaterialButton = v.findViewById(R.id.buttonPhone)
        val emailButton: MaterialButton = v.findViewById(R.id.buttonEmail)
        val descriptionView: TextView = v.findViewById(R.id.textViewContactDescription)
        val photoView = v.findViewById<ImageView>(R.id.imageViewContactPhoto)!!

        // index 0: phone button, index 1: e-mail button, index 2: photo
        inner class ContactClickListener(private val index: Int,
        private val holder: ContactViewHolder
        ) : View.OnClickListener {
            override fun onClick(v: View) {
                when (index) {
                    0 -> {
                        // Each branch returns early on NO_POSITION, which a holder reports while
                        // its row is being removed or is not yet laid out.
                        if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return
                        this@ContactAdapter.onClick(items!![holder.bindingAdapterPosition], 0)
                    }
                    1 -> {
                        if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return
                        this@ContactAdapter.onClick(items!![holder.bindingAdapterPosition], 1)
                    }
                    2 -> {
                        if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return
                        val contact = items!![holder.bindingAdapterPosition]
                        // The photo is wrapped in a GalleryPhoto so that onImageClick, which takes
                        // the general GalleryItem type, can receive it.
                        val galleryPhoto = GalleryPhoto()
                        galleryPhoto.photo = contact.photo
                        onImageClick(v, galleryPhoto)
                    }
                }
            }

        }

        init {
            // Applies the permission-based default only while setShowGroups has not been called.
            if (!showGroupsSet) showGroups = UserApi.canPush()

            // LinkMovementMethod makes links inside the HTML description tappable. Marking the
            // view clickable lets it receive those taps.
            descriptionView.movementMethod = LinkMovementMethod.getInstance()
            descriptionView.isClickable = true

            textViewContactGroup.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_group, 0
            )
            // Index 2 of compoundDrawables is the right drawable set just above. SRC_ATOP
            // recolours its opaque pixels with iconTint.
            textViewContactGroup.compoundDrawables[2].colorFilter = PorterDuffColorFilter(
                iconTint, PorterDuff.Mode.SRC_ATOP
            )

            // Button icons use the same tint as the group icon, so all three match.
            phoneButton.iconTint = ColorStateList.valueOf(iconTint)
            emailButton.iconTint = ColorStateList.valueOf(iconTint)

            phoneButton.setOnClickListener(ContactClickListener(0, this))
            emailButton.setOnClickListener(ContactClickListener(1, this))
            photoView.setOnClickListener(ContactClickListener(2, this))
        }
    }
}
