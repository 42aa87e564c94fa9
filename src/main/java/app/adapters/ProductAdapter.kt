/*
 * Backs a list that shows either product categories or products, and showCategories decides which
 * list getCount counts, which one getItem returns, which row layout is inflated and which branch
 * getView binds. Rows are recycled through a ViewHolder kept in the view's tag, so each bind
 * resets the icons, visibility and text that an earlier row may have changed. Product rows show
 * the auction state and price, or the choice and stock status. Category rows show a name and an
 * image loaded with a cart drawable.
 */
package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.conference.AppConfig
import app.conference.ImageLoader
import app.model.Product
import app.db.dao.ProductCategory
import app.utils.sizeOrZero
import app.utils.AppUtils.fromHtml
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

@Suppress("DEPRECATION")
class ProductAdapter(
    var showCategories: Boolean,
    var items: ArrayList<Product?>?,
    var categories: ArrayList<ProductCategory?>?,
    context: Context?
) : ContextBaseAdapter(context) {

    /** The current conference's settings, for the icon colours. */
    private val appConfig: AppConfig
        get() = MKApp.instance.appConfig!!

    /**
     * Caches the row's child views, which are looked up once at inflation; which fields get filled
     * depends on the mode at that moment, and the ones that were not looked up stay null.
     */
    class ViewHolder {
        var dateView: TextView? = null
        var nameView: TextView? = null
        var imageView: ImageView? = null
        var registeredIcon: ImageView? = null
        var auctionIcon: ImageView? = null
        var headerView: View? = null
    }

    override fun getCount(): Int {
        // The count follows the same mode switch as getItem and getView, so all three must agree
        // on which list is active.
        return (if (showCategories) categories else items).sizeOrZero()
    }

    override fun getItem(position: Int): Any? {
        return if (showCategories) categories!![position] else items!![position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val viewHolder: ViewHolder
        if (view == null) {
            view = LayoutInflater.from(parent.context).inflate(
                if (showCategories) R.layout.item_category else R.layout.item_activity,
                parent,
                false
            )
            viewHolder = ViewHolder()
            if (showCategories) {
                viewHolder.nameView = view.findViewById(R.id.textViewCategoryName)
                viewHolder.imageView = view.findViewById(R.id.imageViewCategory)
            } else {
                viewHolder.dateView = view.findViewById(R.id.textViewActivityDate)
                viewHolder.nameView = view.findViewById(R.id.textViewActivityName)
                viewHolder.imageView = view.findViewById(R.id.imageViewActivity)
                val headerText = view.findViewById<TextView>(R.id.textViewActivityHeader)
                viewHolder.headerView = view.findViewById(R.id.headerActivity)
                viewHolder.registeredIcon = view.findViewById(R.id.imageViewActivityRegistered)
                viewHolder.auctionIcon = view.findViewById(R.id.imageViewActivityAuction)
                // The tint is set once per inflated row rather than on every bind, because it
                // depends only on the conference colour and not on the product.
                viewHolder.registeredIcon?.setColorFilter(appConfig.mainColor)
            }
            view.tag = viewHolder
        } else {
            viewHolder = view.tag as ViewHolder
        }
        val context = view.context

        if (!showCategories) {
            // An empty product list gives null here, and the row is then returned without being
            // bound.
            val product = if (items.sizeOrZero() > 0) items!![position] else null

            if (product == null)
                return view;

            // The header, registered icon and auction icon are reset first, because a recycled row
            // may still carry the state of a different product.
            viewHolder.headerView!!.visibility = View.GONE
            viewHolder.nameView!!.text = fromHtml(product.name)
            viewHolder.registeredIcon!!.visibility = View.GONE
            viewHolder.imageView?.let { ImageLoader.loadImageNoFade(it, product.photo) }
            viewHolder.auctionIcon!!.setImageDrawable(null)
            if (product.auctionable) {
                viewHolder.auctionIcon!!.setImageResource(R.drawable.ic_auction)
                // For an auction product, the registered mark shows only when bid is 1 and
                // bidValue equals the current price exactly.
                if (product.bid == 1 && product.bidValue == product.price) {
                    viewHolder.registeredIcon!!.visibility = View.VISIBLE
                }
                // This is seconds since the epoch, the unit in which it is compared with
                // auctionEndsAt below.
                val currentTime = (System.currentTimeMillis() / 1000).toInt()
                // auction closed, or its end time (when set) has already passed
                if (product.auctionFinished || 1 <= product.auctionEndsAt && currentTime > product.auctionEndsAt) {
                    viewHolder.auctionIcon!!.setColorFilter(ContextCompat.getColor(context, R.color.accent))
                    // Each price line shows price when it is positive and otherwise
                    // auctionStartingPrice, so an auction with no price yet still shows a value.
                    viewHolder.dateView!!.text = """
                        ${context.getString(R.string.auction_finished)}
                        ${context.getString(R.string.price, if (product.price > 0) product.price else product.auctionStartingPrice, product.currency)}
                        """.trimIndent()
                } else {
                    viewHolder.auctionIcon!!.setColorFilter(appConfig.mainColor)
                    // A price of exactly 0.0 selects the starting-price wording, and the number
                    // shown is then auctionStartingPrice.
                    if (product.price == 0.0) {
                        viewHolder.dateView!!.text = """
                            ${context.getString(R.string.auction)}
                            ${context.getString(R.string.actual_price_start, if (product.price > 0) product.price else product.auctionStartingPrice, product.currency)}
                            """.trimIndent()
                    } else {
                        viewHolder.dateView!!.text = """
                            ${context.getString(R.string.auction)}
                            ${context.getString(R.string.actual_price, if (product.price > 0) product.price else product.auctionStartingPrice, product.currency)}
                            """.trimIndent()
                    }
                }
            } else {
                if (product.registered == 1) {
                    viewHolder.dateView!!.text = context.getString(R.string.choosed)
                    viewHolder.registeredIcon!!.visibility = View.VISIBLE
                } else {
                    // Shows the remaining amount over the limit, so amountLimit 10 with
                    // usedCounter 3 gives "7/10"; the two checks below can replace this text, and
                    // the later one wins.
                    viewHolder.dateView!!.text = context.getString(R.string.available) + " " + (product.amountLimit - product.usedCounter) + "/" + product.amountLimit
                    if (0 == product.amountLimit || product.amountLimit - product.usedCounter <= 0) {
                        viewHolder.dateView!!.text = context.getString(R.string.alert_product_limit)
                    }
                    // This check comes last, so a limit of -1 beats the sold-out text, which the
                    // check above also sets whenever usedCounter is zero or more.
                    if (-1 == product.amountLimit) {
                        viewHolder.dateView!!.text = context.getString(R.string.alert_product_limit2)
                    }
                }
            }
        } else {
            // Category rows need a non-null entry at this position, and a null entry throws here.
            val category = categories!![position]!!

            viewHolder.nameView!!.text = fromHtml(category.name)
            // With no photo, the image is centred and tinted with the accent colour; with a photo,
            // the tint is cleared so that a recycled row does not tint the loaded picture.
            if (TextUtils.isEmpty(category.photo)) {
                viewHolder.imageView!!.scaleType = ImageView.ScaleType.CENTER
                viewHolder.imageView!!.setColorFilter(ContextCompat.getColor(context, R.color.accent))
            } else {
                viewHolder.imageView!!.scaleType = ImageView.ScaleType.CENTER_CROP
                viewHolder.imageView!!.clearColorFilter()
            }
            // The image is loaded on every bind, including when the photo is empty, and the cart
            // drawable is passed along with the photo.
            viewHolder.imageView?.let {
                ImageLoader.loadImageNoFade(
                    it,
                    category.photo,
                    R.drawable.ic_menu_shopping_cart
                )
            }
        }
        return view
    }

}
