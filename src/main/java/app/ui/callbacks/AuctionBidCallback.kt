/*
 * Handles the server's answer to an auction bid placed from the product screen. On success it
 * applies the bid to the product shown and redraws the views. On error it turns the response body
 * into an alert message. Both paths close the progress indicator opened by the caller.
 */
package app.ui.callbacks

import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.ProductDetailActivity

/**
 * price is the amount that was bid. The product on screen is changed only after the server accepts
 * it.
 */
class AuctionBidCallback(val activity: ProductDetailActivity, val price: Double): ResultCallback<JSONObject> {
    override fun onSuccess(result: JSONObject?) {
        // product must be non-null here or the !! throws. The price, bid flag and current bid all
        // take the bid amount before updateViews runs.
        this.activity.product!!.price = this.price
        this.activity.product!!.bid = 1
        this.activity.product!!.auctionCurrentBid = this.price
        this.activity.updateViews(true)
        this.activity.dismissProgress()
    }

    override fun onError(error: ApiClient.ApiResponse) {
        var msg: String
        // A null body is treated as a connection failure.
        if (error.body == null) {
            msg = this.activity.getString(R.string.error_connection)
        } else {
            val errorJson = error.body.toString()

            // Codes are matched as substrings anywhere in the body text, tested in this order.
            // 1050 and 1051 give the finished message, 1052 to 1054 the wrong-price message, 1049
            // the not-started message, and anything else the generic error.
            msg = if (errorJson.contains("1050")) {
                this.activity.getString(R.string.error_auction_finished)
            } else if (errorJson.contains("1051")) {
                this.activity.getString(R.string.error_auction_finished)
            } else if (errorJson.contains("1052")) {
                this.activity.getString(R.string.error_auction_wrong_price)
            } else if (errorJson.contains("1053")) {
                this.activity.getString(R.string.error_auction_wrong_price)
            } else if (errorJson.contains("1054")) {
                this.activity.getString(R.string.error_auction_wrong_price)
            } else if (errorJson.contains("1049")) {
                this.activity.getString(R.string.error_auction_not_started_yet)
            } else {
                this.activity.getString(R.string.error)
            }
        }
        AppUtils.showAlert(this.activity, msg)
        this.activity.dismissProgress()
    }
}
