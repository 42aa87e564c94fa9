package app.ui.callbacks

import pl.elnobex.mkonferencja.activities.ProductDetailActivity

/**
 * Confirms the bid entered in the bid dialog and sends it.
 */
class ProductPaymentConfirmAction(private val activity: ProductDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.price = activity.bidPrice
        SendProductAction(activity).invoke()
    }
}
