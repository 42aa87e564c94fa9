/*
 * Places an order for the shown product after showing a sending indicator. The price is read once,
 * so the order and the bid callback get the same value.
 */
package app.ui.callbacks

import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.ProductDetailActivity

class SendProductAction(private val activity: ProductDetailActivity) : () -> Unit {
    override fun invoke() {
        val clientPrice = activity.price
        activity.showProgressById(R.string.sending)
        activity.orderService?.placeOrder(activity.product!!.id, clientPrice, AuctionBidCallback(activity, clientPrice))
    }
}
