/*
 * Handles the reply to a request started from QrScannerFragment. On success it looks up a survey
 * in ConferenceDatabase by the hotelId tag, stores it in the shared resultRef and opens it, or
 * shows an alert when none matches. On error it shows one of two alerts. Both paths first clear
 * the fragment's pendingRequest, then act, including calling resetDebounce with requestTime, only
 * while the fragment is still attached to an activity.
 */
package app.screens

import app.conference.ApiClient
import app.conference.ConferenceDatabase
import app.network.auth.ResultCallback
import app.model.Survey
import app.utils.AppUtils
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import pl.mkonferencja.mowievents.R

class HotelDetailsCallback(
    val fragment: QrScannerFragment,
    val resultRef: Ref.ObjectRef<Survey?>,
    val service: ConferenceDatabase,
    val hotelId: String,
    val requestTime: Long
) : ResultCallback<JSONObject?> {

    override fun onSuccess(response: JSONObject?) {
        // Cleared before the activity check, so the request stops counting as pending even when
        // the fragment has been detached.
        fragment.pendingRequest = null
        if (fragment.activity != null) {
            // The lookup result, a survey or null, is written into resultRef.element, so any
            // holder of the same Ref sees it after this callback runs.
            resultRef.element = service.getSurveyByTag(hotelId)
            val survey = resultRef.element
            if (survey != null) {
                fragment.openSurvey(survey.id)
            } else {
                AppUtils.showAlert(
                    fragment, fragment.getString(
                        R.string.error
                    ), fragment.getString(R.string.empty), null, fragment.getString(
                        R.string.ok
                    )
                )
            }
            fragment.resetDebounce(requestTime)
        }
    }

    override fun onError(error: ApiClient.ApiResponse) {
        fragment.pendingRequest = null
        if (fragment.activity != null) {
            // Only an error object whose string form contains "End of input" gets the
            // R.string.empty text. A null object or any other text falls through to the connection
            // error.
            if (error.`object` != null && error.`object`.toString().contains("End of input")) {
                AppUtils.showAlert(
                    fragment, fragment.getString(
                        R.string.error
                    ), fragment.getString(R.string.empty), null, fragment.getString(
                        R.string.ok
                    )
                )
                fragment.resetDebounce(requestTime)
            } else {
                AppUtils.showAlert(
                    fragment, fragment.getString(
                        R.string.error
                    ), fragment.getString(R.string.error_connection), null, fragment.getString(
                        R.string.ok
                    )
                )
                fragment.resetDebounce(requestTime)
            }
        }
    }
}
