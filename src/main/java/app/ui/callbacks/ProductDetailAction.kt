/*
 * Wraps a product and key into a no-argument action that, when invoked, asks the product detail
 * activity to load them.
 */
package app.ui.callbacks

import app.model.Product
import pl.elnobex.mkonferencja.activities.ProductDetailActivity

class ProductDetailAction(
    private val activity: ProductDetailActivity,
    private val item: Product?,
    private val key: String
) : Function0<Unit> {

    override fun invoke() {
        activity.loadProduct(item, key, null, null, null, null)
    }
}
