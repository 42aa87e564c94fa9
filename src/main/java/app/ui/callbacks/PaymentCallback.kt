/*
 * Handles the server reply to a payment request made from PaymentActivity. On success it opens the
 * returned redirect URL in a browser and closes the screen. On error it picks an alert by looking
 * for known codes in the error body. For one code it also clears the cart, reloads the agenda and
 * names the workshops the server listed.
 */
package app.ui.callbacks

import android.text.TextUtils
import app.conference.ApiClient
import app.conference.ConferenceSync
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.PaymentActivity

class PaymentCallback(private val activity: PaymentActivity) : ResultCallback<JSONObject> {
    override fun onSuccess(data: JSONObject?) {
        val jsonData = data as JSONObject?
        activity.dismissProgress()
        // A null response leaves url null, and JSONObject.optString gives an empty string for a
        // missing key; the isEmpty check below catches both, so the url!! after it cannot be null.
        val url = jsonData?.optString("redirectUrl")
        if (TextUtils.isEmpty(url)) {
            AppUtils.showAlert(activity, activity.getString(R.string.error_payu_redirect_url))
        } else if (AppUtils.openBrowser(activity, url!!)) {
            activity.finish()
        } else {
            AppUtils.showAlert(activity, activity.getString(R.string.error))
        }
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.dismissProgress()
        if (error.errorBody == null) {
            AppUtils.showAlert(activity, activity.getString(R.string.error_connection))
        } else if (error.errorBody!!.toString().contains("1046")) {
            AppUtils.showAlert(activity, activity.getString(R.string.error_payment_paid))
        } else if (error.errorBody!!.toString().contains("1043")) {
            // Clears the selection and its totals before the agenda sync, so the user starts
            // picking again from fresh data.
            activity.selectedItems.clear()
            activity.selectedTotal = 0
            activity.selectedCount = 0

            activity.showProgressById(R.string.loading)
            ConferenceSync(activity)
                    .syncAgenda(UserApi.getGroupsArray(), AgendaReloadCallback(activity))

            //Find workshop id from server response
            var ids: Array<String>? = null
            val errors = error.errorBody!!.optJSONArray("errors")
            if (errors != null) {
                val errSize = errors.length()
                for (j in 0 until errSize) {
                    val error1 = errors.optJSONObject(j)
                    // The matching entry's message holds comma-separated ids; if several entries
                    // carry this code, the last one wins. For example "12,15" gives ids ["12",
                    // "15"].
                    if (error1.optInt("code") == 1043) {
                        ids = error1.optString("message").split(",").toTypedArray()
                    }
                }
            }

            //Find workshop title
            val sb = StringBuilder()
            if (ids != null) {
                for (i in ids) {
                    for (j in activity.agendaItems!!.indices) {
                        val ag = activity.agendaItems!![j]
                        // Each id is compared with every agenda item, so ids 12 and 15 add the
                        // titles of those two items, one per line.
                        if (i.toInt() == ag.id) {
                            sb.append(ag.title).append("\n")
                        }
                    }
                }
            } else {
                // With no id list the alert shows "-" in place of workshop titles.
                sb.append("-")
            }
            AppUtils.showAlert(
                    activity, activity.getString(R.string.info),
                    activity.getString(R.string.error_workshop_unavaiable, sb.toString()), null, activity.getString(R.string.ok)
            )

        } else {
            AppUtils.showAlert(activity, activity.getString(R.string.error))
        }
    }
}
