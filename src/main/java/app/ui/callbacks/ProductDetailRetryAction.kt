/*
 * Reopens the product address form with the handler's activity, product and event id.
 */
package app.ui.callbacks

import pl.elnobex.mkonferencja.activities.ProductDetailActivity

class ProductDetailRetryAction(private val outer: ProductAddressHandler) : (() -> Unit) {
        override fun invoke() {
            ProductDetailActivity.showAddressForm(outer.activity, outer.product, outer.eventId)
        }
    }
