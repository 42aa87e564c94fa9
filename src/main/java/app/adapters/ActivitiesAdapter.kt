/*
 * Feeds a ListView with one of two row kinds, switched by showCategories: category rows with a
 * name and a photo or a tinted placeholder, or activity rows with a name, a photo, a registered
 * marker and either the chosen label or a start–end range. getCount, getItem, getItemViewType and
 * getView all read the same flag, so after changing it or either list the list needs
 * notifyDataSetChanged before it shows the change. Each layout is inflated once per recycled view,
 * with a ViewHolder kept in its tag.
 */
package app.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.conference.DateFormats
import app.conference.ImageLoader
import app.model.Activity
import app.model.ActivityCategory
import app.utils.AppUtils.fromHtml
import app.utils.sizeOrZero
import pl.elnobex.mkonferencja.MKApp
import pl.mkonferencja.mowievents.R

/**
 * Lists either activity categories or activities, chosen by showCategories, like ProductAdapter.
 */
class ActivitiesAdapter(
    var showCategories: Boolean,
    var activities: ArrayList<Activity>?,
    var categories: ArrayList<ActivityCategory>?,
    context: Context?
) : ContextBaseAdapter(context) {

    /**
     * Looks up the ids of both layouts; a view missing from the inflated layout stays null, so
     * nameView and imageView fall back to the category ids and every use below is null-safe.
     */
    private class ViewHolder(view: View) {
        val dateView: TextView? = view.findViewById(R.id.textViewActivityDate)
        val nameView: TextView? = view.findViewById(R.id.textViewActivityName) ?: view.findViewById(R.id.textViewCategoryName)
        val imageView: ImageView? = view.findViewById(R.id.imageViewActivity) ?: view.findViewById(R.id.imageViewCategory)
        val headerView: View? = view.findViewById(R.id.headerActivity)
        val registeredIcon: ImageView? = view.findViewById(R.id.imageViewActivityRegistered)
        val auctionIcon: ImageView? = view.findViewById(R.id.imageViewActivityAuction)
    }

    override fun getCount(): Int = if (showCategories) categories.sizeOrZero() else activities.sizeOrZero()

    override fun getItem(position: Int): Any? = if (showCategories) categories?.get(position) else activities?.get(position)

    override fun getViewTypeCount(): Int = 2

    /**
     * Two types, matching getViewTypeCount of 2: 0 for category rows and 1 for activity rows, so a
     * convertView handed back by the ListView has the layout of the current mode.
     */
    override fun getItemViewType(position: Int): Int = if (showCategories) 0 else 1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(
            if (showCategories) R.layout.item_category else R.layout.item_activity, parent, false
        ).also { it.tag = ViewHolder(it) }
        val holder = view.tag as ViewHolder
        val context = view.context
        if (showCategories) {
            // No bound check: position comes from getCount, which measured this same list.
            val category = categories!![position]
            holder.nameView?.text = fromHtml(category.name)
            // Without a photo the placeholder icon is centred and tinted.
            if (TextUtils.isEmpty(category.photoUrl)) {
                holder.imageView?.scaleType = ImageView.ScaleType.CENTER
                holder.imageView?.setColorFilter(ContextCompat.getColor(context, R.color.accent))
            } else {
                holder.imageView?.scaleType = ImageView.ScaleType.CENTER_CROP
                holder.imageView?.clearColorFilter()
            }
            // ic_group is passed as the placeholder drawable, and the scale type and tint set
            // above decide how it is drawn.
            holder.imageView?.let { ImageLoader.loadImageNoFade(it, category.photoUrl, R.drawable.ic_group) }
            return view
        }
        val activity = activities!![position]
        // Reset on every bind because the row may be recycled; this adapter never shows the header
        // or an auction icon.
        holder.headerView?.visibility = View.GONE
        holder.auctionIcon?.setImageDrawable(null)
        holder.nameView?.text = fromHtml(activity.name)
        holder.imageView?.let { ImageLoader.loadImageNoFade(it, activity.photoUrl) }
        // Tinted with the event's main colour, or the accent colour when there is no config or no
        // main colour.
        holder.registeredIcon?.setColorFilter(MKApp.instance.appConfig?.mainColor ?: ContextCompat.getColor(context, R.color.accent))
        holder.registeredIcon?.visibility = if (activity.registered == 1) View.VISIBLE else View.GONE
        // registered == 1 comes first, so a registered activity shows the chosen label even when
        // hideDates is set. Otherwise start and end are formatted in the event timezone and joined
        // by " - ".
        holder.dateView?.text = when {
            activity.registered == 1 -> context.getString(R.string.choosed)
            activity.hideDates -> ""
            else -> {
                val timezone = MKApp.instance.appConfig?.timezone ?: "UTC"
                DateFormats.formatTimestamp(timezone, activity.start, DateFormats.dateTimeFormat) + " - " +
                        DateFormats.formatTimestamp(timezone, activity.end, DateFormats.dateTimeFormat)
            }
        }
        return view
    }
}
