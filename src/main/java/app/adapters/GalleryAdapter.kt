/*
 * Binds GalleryItem entries to RecyclerView cards inflated from item_gallery, each with an image,
 * a title, share and save buttons and a play marker. Each holder wires its listeners once, at
 * creation: card taps go to the GalleryClickListener with the current adapter position, and both
 * buttons go to the shared clickListener. onBindViewHolder sets the image aspect ratio from
 * showRatio, hands the image URL to both buttons through their tags, shows or hides the buttons by
 * module settings, and starts the image load. settings is read from MKApp.instance once, in init,
 * and passed to every holder for tinting.
 */
package app.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.conference.AppConfig
import app.conference.ImageLoader
import app.model.GalleryItem
import app.utils.AppUtils
import com.google.android.material.button.MaterialButton
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

/**
 * RecyclerView adapter for the gallery
 */
class GalleryAdapter(
    var items: ArrayList<GalleryItem>?,
    private val listener: GalleryClickListener,
    private val clickListener: View.OnClickListener,
    private var showRatio: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned in the init block below, so MKApp.instance must exist when the adapter is built. A
     * null appConfig leaves the buttons untinted and hides both share and save.
     */
    private val settings: AppConfig?

    val isShowRatio: Boolean
        get() = showRatio

    /**
     * Only stores the flag; rows pick up the new ratio when they are next bound.
     */
    fun setShowRatio(showRatio: Boolean) {
        this.showRatio = showRatio
    }

    class GalleryViewHolder(
        config: AppConfig?,
        v: View,
        itemListener: GalleryClickListener?,
        clickListener: View.OnClickListener
    ) :
        RecyclerView.ViewHolder(v) {

        private val listener: GalleryClickListener? = itemListener
        val imageView: ImageView
        val titleView: TextView
        val shareButton: MaterialButton
        val saveButton: MaterialButton
        val playButton: ImageButton

        init {
            v.findViewById<View>(R.id.container)
            imageView = v.findViewById(R.id.imageViewGallery)
            titleView = v.findViewById(R.id.txtPhotoTitle)
            shareButton = v.findViewById(R.id.imageButtonGalleryShare)
            saveButton = v.findViewById(R.id.imageButtonGallerySave)
            playButton = v.findViewById(R.id.imageButtonPlay)

            shareButton.setOnClickListener(clickListener)
            saveButton.setOnClickListener(clickListener)

            // Both buttons share clickListener and get the same URL as their plain tag on bind;
            // only the save button also carries this keyed "save" tag.
            saveButton.setTag(1234512345, "save")

            // The play button is never enabled here; binding only shows it when the item has a
            // video.
            playButton.isEnabled = false

            if (config != null) {
                AppUtils.tintImage(
                    playButton,
                    config.primaryColor
                )
                AppUtils.tintButton(
                    shareButton,
                    config.primaryColor
                )
                AppUtils.tintButton(
                    saveButton,
                    config.primaryColor
                )
            }

            v.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Guards against taps that land while the item is being removed or before
                    // layout has assigned it a position.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    listener?.onItemClick(v, adapterPosition)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_gallery, parent, false)
        return GalleryViewHolder(settings, v, listener, clickListener)
    }

    init {
        settings = MKApp.instance!!.appConfig
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val holder = holder as GalleryViewHolder

        // The ratio is reapplied on every bind because holders are recycled: true gives square
        // images and false gives 16:9.
        if (showRatio) {
            val params = holder.imageView.layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = "1:1"
        } else {
            val params = holder.imageView.layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = "16:9"
        }

        val item = items!![position]

        holder.titleView.text = item.title

        // Clears the recycled holder's previous photo before the new load starts.
        holder.imageView.setImageDrawable(null)

        // Share and save both use the original URL, or photo when photoOriginal is empty.
        holder.shareButton.tag = if (TextUtils.isEmpty(item.photoOriginal)) item.photo else item.photoOriginal
        holder.saveButton.tag = if (TextUtils.isEmpty(item.photoOriginal)) item.photo else item.photoOriginal

        // module ids gating the share and save buttons
        if (settings?.isModuleEnabled(105) == true) {
            holder.shareButton.visibility = View.VISIBLE
        } else {
            holder.shareButton.visibility = View.GONE
        }

        if (settings?.isModuleEnabled(108) == true) {
            holder.saveButton.visibility = View.VISIBLE
        } else {
            holder.saveButton.visibility = View.GONE
        }

        ImageLoader.loadImage(
            holder.imageView,
            item.photo,
            0,
            false, false, {}
        )

        if (TextUtils.isEmpty(item.video)) {
            holder.playButton.visibility = View.GONE
        } else {
            holder.playButton.visibility = View.VISIBLE
        }

        if (TextUtils.isEmpty(item.title)) {
            holder.titleView.visibility = View.GONE
        } else {
            holder.titleView.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return if (items == null) 0 else items!!.size
    }

    interface GalleryClickListener {
        fun onItemClick(
            view: View?,
            position: Int
        )
    }

    /**
     * Every item uses the same layout, so a single view type is enough.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }
}
