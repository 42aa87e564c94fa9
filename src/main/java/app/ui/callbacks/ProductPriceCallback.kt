/*
 * Handles the price request for the product detail screen. On success it reloads the product,
 * refreshes the views and shows the current price, and on either outcome it hides loading.
 */
package app.ui.callbacks

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.ProductDetailActivity

public class ProductPriceCallback(val activity: ProductDetailActivity) : ResultCallback<JSONObject> {
    public override fun onSuccess(response: JSONObject?) {
        val a = activity
        // The response body is unused, and the price shown comes from this re-read product.
        a.product = a.productDao?.getProduct(a.product!!.id)
        activity.updateViews(true)
        val priceStr = a.getString(R.string.actual_price, a.product!!.price, a.product!!.currency)
        AppUtils.showMessage(a, priceStr)
        activity.hideLoading()
    }
    
    public override fun onError(error: ApiResponse) {
        activity.hideLoading()
    }
}
