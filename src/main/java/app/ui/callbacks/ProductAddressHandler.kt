/*
 * Collects a delivery address for a product order. All four fields are stored in the prefs form
 * first. If any field is empty, an alert appears whose OK reopens the address form through
 * ProductDetailRetryAction; otherwise the order is placed.
 */
package app.ui.callbacks

import app.conference.EncryptedPrefs
import app.model.Product
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.ProductDetailActivity

class ProductAddressHandler(
    val activity: ProductDetailActivity, val form: EncryptedPrefs,
    val product: Product, val eventId: String) : (String, String, String, String) -> Unit {
        override fun invoke(
            street: String,
            postcode: String,
            city: String,
            phone: String
        ) {
            // Saving happens before validation, so partly filled input is stored too.
            form.putString2("street", street)
            form.putString2("postcode", postcode)
            form.putString2("city", city)
            form.putString2("phone", phone)
            if (AppUtils.isEmpty(street) || AppUtils.isEmpty(postcode)
                || AppUtils.isEmpty(city) || AppUtils.isEmpty(phone)) {
                AppUtils.showAlert(
                    activity, message = activity.getString(R.string.fill_all_data),
                    positiveText = activity.getString(
                        R.string.ok
                    ),
                    onPositive = ProductDetailRetryAction(
                        this
                    )
                )
            } else {
                // Only reached when all four values are non-empty.
                activity.orderProduct(product, eventId, street, postcode, city, phone)
            }
        }
    }
