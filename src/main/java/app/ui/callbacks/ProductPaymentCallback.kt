/*
 * Stores a bid entered in the bid dialog in the screen's bidPrice. It then asks, in a yes/no
 * alert, whether to go on to payment. Yes runs ProductPaymentConfirmAction.
 */
package app.ui.callbacks

import app.dialogs.BidDialog
import app.utils.showAlert
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.ProductDetailActivity

class ProductPaymentCallback(private val activity: ProductDetailActivity) : BidDialog.BidListener {

    override fun onBid(bid: Double) {
        activity.bidPrice = bid

        activity.showAlert(message = activity.getString(R.string.alert_payment_next),
            negativeText = activity.getString(R.string.no),
            positiveText = activity.getString(R.string.yes),
            onPositive = ProductPaymentConfirmAction(activity))
    }
}
