/*
 * Shows a list of BusinessCard contacts in a RecyclerView, one item_buisness_card row per entry.
 * onCreateViewHolder inflates a row and builds a ContactViewHolder, which looks up its views once
 * and sends every click to the ContactActionListener given to the constructor, passing the row's
 * current position. onBindViewHolder then fills those views from items at that position. items is
 * shared by getItemCount and onBindViewHolder, and it may be null.
 */
package app.adapters

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.conference.ImageLoader
import app.model.BusinessCard
import app.utils.AppUtils
import com.google.android.material.button.MaterialButton
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

/**
 * The listener receives positions, not BusinessCard objects, so callers resolve the card from
 * items themselves.
 */
class BusinessCardAdapter(val onItemClickListener: ContactActionListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning a new list does not notify the adapter, so a notify call is still needed for
     * RecyclerView to redraw.
     */
    var items: ArrayList<BusinessCard>? = null
        set

    override fun getItemCount(): Int {
        // The count decides which positions reach onBindViewHolder, where items is read with !!.
        return AppUtils.sizeOrZero<BusinessCard?>(items)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contactHolder = holder as ContactViewHolder

        // This !! is reached only after getItemCount reported rows; a null entry at this position
        // still fails at contact!! below.
        val contact = (items as ArrayList<BusinessCard?>?)!!.get(position)

        // Both buttons are made visible first because a recycled holder may still have them hidden
        // from an earlier contact without a phone or email.
        contactHolder.phoneButton.setVisibility(View.VISIBLE)
        contactHolder.emailButton.setVisibility(View.VISIBLE)
        contactHolder.titleView.setText(contact!!.title)
        // Uses firstName plus lastName when firstName has text, and falls back to the company
        // otherwise.
        contactHolder.nameView.setText(if (!AppUtils.isEmpty(contact.firstName)) contact.firstName + " " + contact.lastName else contact.company)

        // A contact without a phone gets the button hidden instead of keeping the previous row's
        // text.
        if (AppUtils.hasText(contact.contactPhone)) {
            contactHolder.phoneButton.setText(contact.contactPhone)
        } else {
            contactHolder.phoneButton.setVisibility(View.GONE)
        }

        if (!AppUtils.isEmpty(contact.contactEmail)) {
            contactHolder.emailButton.setText(contact.contactEmail)
        } else {
            contactHolder.emailButton.setVisibility(View.GONE)
        }

        // ic_no_avatar is the fallback drawable for a missing or failed photo, and an empty
        // callback is passed.
        ImageLoader.loadImage(
            contactHolder.photoView,
            contact.photo,
            R.drawable.ic_no_avatar,
            false,
            false,
            {}
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_buisness_card,
            parent,
            false
        )
        return ContactViewHolder(view)
    }

    interface ContactActionListener {
        fun onItemClick(view: View?, position: Int)

        fun onSaveClick(position: Int)

        fun onEmailClick(position: Int)

        fun onDeleteClick(position: Int)

        fun onPhoneClick(position: Int)
    }

    inner class ContactViewHolder(v: View) :
        RecyclerView.ViewHolder(v) {
        /**
         * Views are looked up once per holder, so rebinding a recycled row does no findViewById
         * calls.
         */
        val titleView: TextView = itemView.findViewById<TextView?>(R.id.textViewContactTitle)
        val nameView: TextView = itemView.findViewById<TextView?>(R.id.textViewContactName)
        val photoView: ImageView = itemView.findViewById<ImageView?>(R.id.imageViewContactPhoto)
        val deleteButton: ImageButton =
            itemView.findViewById<ImageButton?>(R.id.imageButtonDelete)
        val saveButton: MaterialButton =
            itemView.findViewById<MaterialButton?>(R.id.buttonSave)
        val phoneButton: MaterialButton =
            itemView.findViewById<MaterialButton?>(R.id.buttonPhone)
        val emailButton: MaterialButton =
            itemView.findViewById<MaterialButton?>(R.id.buttonEmail)


        init {
            // Each listener reads getBindingAdapterPosition at click time and ignores the click
            // when it is -1 (NO_POSITION), as happens while a row is being removed or is not yet
            // laid out after an update.
            itemView.setOnClickListener(View.OnClickListener { view: View? ->
                if (getBindingAdapterPosition() != -1) onItemClickListener.onItemClick(
                    view,
                    getBindingAdapterPosition()
                )
            })
            phoneButton.setOnClickListener(View.OnClickListener { view: View? ->
                if (getBindingAdapterPosition() != -1) onItemClickListener.onPhoneClick(
                    getBindingAdapterPosition()
                )
            })
            emailButton.setOnClickListener(View.OnClickListener { view: View? ->
                if (getBindingAdapterPosition() != -1) onItemClickListener.onEmailClick(
                    getBindingAdapterPosition()
                )
            })
            deleteButton.setOnClickListener(View.OnClickListener { view: View? ->
                if (getBindingAdapterPosition() != -1) onItemClickListener.onDeleteClick(
                    getBindingAdapterPosition()
                )
            })
            saveButton.setOnClickListener(View.OnClickListener { view: View? ->
                if (getBindingAdapterPosition() != -1) onItemClickListener.onSaveClick(
                    getBindingAdapterPosition()
                )
            })

            // The icon tint is chosen once per holder: appConfig.accentColor when set, else
            // R.color.accent2. MKApp.instance must be non-null here in either branch, because a
            // null instance falls through to the !! in the else branch.
            val color = if (MKApp.instance?.appConfig
                    ?.accentColor != null
            ) (MKApp.instance?.appConfig?.accentColor!!) else ContextCompat.getColor(
                MKApp.instance!!, R.color.accent2
            )
            phoneButton.setIconTint(ColorStateList.valueOf(color))
            emailButton.setIconTint(ColorStateList.valueOf(color))
        }
    }
}
