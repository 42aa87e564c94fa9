/*
 * Sends the chosen workshops for registration. It shows a progress message, gathers the keys of
 * selectedWorkshops into a JSONArray, and passes them to RegistrationClient.registerAgenda with a
 * PaymentCallback.
 */
package app.ui.callbacks

import app.conference.RegistrationClient
import org.json.JSONArray
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.PaymentActivity

class PaymentSubmitAction(private val activity: PaymentActivity) : () -> Unit {
    override fun invoke() {
        activity.showProgressById(R.string.in_progress)
        val array = JSONArray()
        var index = 0
        val size = activity.selectedWorkshops.size()
        // Only the keys are sent, in index order. For example, keys 12 and 40 become [12,40].
        while (index < size) {
            array.put(activity.selectedWorkshops.keyAt(index))
            index++
        }
        val registrationClient = RegistrationClient(activity)
        registrationClient.registerAgenda(array, PaymentCallback(activity))
    }
}
