/*
 * Shows articles in item_news rows, each labelled with its category, found by id in
 * categoriesById. That map is built only by rebuildItems, so the owner must call it after setting
 * categories; otherwise rows show no category name. Rows keep a ViewHolder in their tag, and every
 * bind sets the visibility of the date, text and photo views.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.conference.DateFormats
import app.conference.ImageLoader
import app.model.Article
import app.model.ArticleCategory
import app.utils.AppUtils
import pl.elnobex.mkonferencja.MKApp
import pl.mkonferencja.mowievents.R

/**
 * Rows of the news list: photo, title, date with category name and the short text of each article.
 */
class NewsAdapter(
    context: Context?,
    var categories: ArrayList<ArticleCategory>?,
    var articles: ArrayList<Article>?
) : ContextBaseAdapter(context) {

    /** The categories by id; filled from categories by rebuildItems. */
    val categoriesById = HashMap<Int, ArticleCategory>()

    class ViewHolder(view: View) {
        val photoView: ImageView = view.findViewById(R.id.imageViewNews)
        val titleView: TextView = view.findViewById(R.id.textViewTitle)
        val dateView: TextView = view.findViewById(R.id.textViewDate)
        val textView: TextView = view.findViewById(R.id.textViewShort)
    }

    /**
     * Clears first, so categories no longer in the list disappear; if an id appears twice, the
     * last category wins.
     */
    fun rebuildItems() {
        categoriesById.clear()
        categories?.forEach { categoriesById[it.id] = it }
    }

    /**
     * Null for an index out of range or a null articles list.
     */
    fun articleAt(index: Int): Article? = articles?.getOrNull(index)

    override fun getCount(): Int = articles?.size ?: 0

    override fun getItem(position: Int): Any? = articleAt(position)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false).also {
            it.tag = ViewHolder(it)
        }
        val holder = view.tag as ViewHolder
        // getCount is 0 for a null list, so the ListView does not ask for rows then.
        val article = articles!![position]
        val category = categoriesById[article.categoryId]

        holder.titleView.text = AppUtils.fromHtml(article.title)

        // Feed items have no publication time; a category can hide the date as well.
        if (article.publishedAt > 0 && (category == null || category.showPublishedDate != 0)) {
            val date = DateFormats.formatTimestampWithZone(MKApp.instance!!.appConfig?.timezone, article.publishedAt, DateFormats.dateTimeFormat, false)
            // The category name follows the date after ", " when the name has text; otherwise only
            // the date is shown.
            holder.dateView.text = if (category != null && AppUtils.hasText(category.name)) "$date, ${category.name}" else date
            holder.dateView.visibility = View.VISIBLE
        } else if (category != null && AppUtils.hasText(category.name)) {
            holder.dateView.text = category.name
            holder.dateView.visibility = View.VISIBLE
        } else {
            holder.dateView.visibility = View.GONE
        }

        // The short description is used when it has text, otherwise the full description.
        val text = if (AppUtils.hasText(article.shortDescription)) article.shortDescription else article.description
        // The HTML is turned into plain text and trimmed, so whitespace around the markup does not
        // show.
        holder.textView.text = AppUtils.fromHtml(text).toString().trim()
        holder.textView.visibility = if (AppUtils.hasText(text)) View.VISIBLE else View.GONE

        if (AppUtils.hasText(article.photo)) {
            holder.photoView.visibility = View.VISIBLE
            ImageLoader.loadImage(holder.photoView, article.photo)
        } else {
            holder.photoView.visibility = View.GONE
        }
        return view
    }
}
