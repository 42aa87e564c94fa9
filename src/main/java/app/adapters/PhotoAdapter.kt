/*
 * Binds gallery albums to RecyclerView rows, each with an image loaded through ImageLoader with an
 * album placeholder and a title. A row hides its card when the item has no photo and hides its
 * title when the title is empty. Clicks on a row's container pass the item stored in its tag to
 * onClick.
 */
package app.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.conference.ImageLoader
import app.model.GalleryItem as Item
import app.utils.sizeOrZero
import com.google.android.material.card.MaterialCardView
import pl.mkonferencja.mowievents.R

class PhotoAdapter(
    var items: ArrayList<Item>?,
    private val onClick: (Item) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.sizeOrZero()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as GalleryHolder
        // Relies on getItemCount having counted this position, so items is set whenever a row is
        // bound.
        val item = items!![position]

        viewHolder.container.tag = item
        viewHolder.titleText.text = item.title
        viewHolder.galleryImage.setImageDrawable(null)//reset recycled view

        if (item.photo.isEmpty()) {
            viewHolder.cardView.visibility = View.GONE
        } else {
            viewHolder.cardView.visibility = View.VISIBLE
        }

        ImageLoader.loadPlaceholder(viewHolder.galleryImage, item.photo, R.drawable.ic_photo_album)

        // Check if title is empty
        if (TextUtils.isEmpty(item.title)) viewHolder.titleText.visibility = View.GONE else viewHolder.titleText.visibility = View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GalleryHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gallery_album, parent, false))
    }

    /**
     * Every position returns the same value, so all rows share one view type and
     * onCreateViewHolder ignores viewType.
     */
    override fun getItemViewType(position: Int) = -2


    inner class GalleryHolder(v: View) : RecyclerView.ViewHolder(v) {

        val container = v.findViewById<View>(R.id.container)
        val cardView: MaterialCardView = v.findViewById(R.id.cardView)
        val galleryImage: ImageView = v.findViewById(R.id.imageViewGallery)
        val titleText: TextView = v.findViewById(R.id.txtPhotoTitle)

        init {
            // onBindViewHolder writes the tag on container, so the listener has to stay on
            // container rather than on the row root.
            container.setOnClickListener {
                onClick(it.tag as Item)
            }
        }
    }
}
