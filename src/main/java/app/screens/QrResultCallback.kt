/*
 * Handles the server's reply after a scanned QR code is sent, and shows feedback on the scanner
 * screen it was made for. On success it may refresh the user profile, then shows a confirmation
 * and zeroes NavigationDrawerFragment.lastUpdateTime. On failure it maps codes found in the error
 * body to a message. Both paths return early if the fragment has been detached. Both paths end by
 * calling resetDebounce with the same resId.
 */
package app.screens

import androidx.core.content.ContextCompat
import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.utils.AppUtils
import org.json.JSONArray
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.fragments.NavigationDrawerFragment

class QrResultCallback(val host: QrScannerFragment, val resId: Long) : ResultCallback<JSONObject?> {
    override fun onSuccess(result: JSONObject?) {
        // getString and requireActivity below would fail once the fragment is detached, so a reply
        // arriving late is dropped.
        if (host.getActivity() == null) return
        // the profile is synced when module 106 or 115 is enabled
        var refreshProfile: Boolean
        refreshProfile = host.getAppSettings()?.isModuleEnabled(106) == true
                || host.getAppSettings()?.isModuleEnabled(115) == true
        if (refreshProfile) {
            val userApi = UserApi(host.requireActivity())
            userApi.refreshUserIfStale(null, refreshProfile)
        }
        AppUtils.showMessage(host, host.getString(R.string.alert_qr_code_send),
                color = host.getAppSettings()?.primaryColor ?: ContextCompat.getColor(host.requireActivity(), R.color.primary),
                anchorView = host.chipView)
        // This zeroes a timestamp shared through NavigationDrawerFragment's static field.
        NavigationDrawerFragment.lastUpdateTime = 0L
        host.resetDebounce(resId)
    }

    override fun onError(error: ApiResponse) {
        if (host.getActivity() == null) return
        val jsonError = error.body
        var error1: String = host.getString(R.string.error)
        // With no body the message is the connection error. Otherwise it stays the generic error
        // unless a code below matches.
        if ((jsonError == null)) {
            error1 = host.getString(R.string.error_connection)
        }
        if ((jsonError != null)) {
            val str: String = jsonError.toString()
            // The codes are searched as substrings of the whole JSON text, in this order, and the
            // first match wins. 1023 and 1024 share one message.
            if (str.contains("1023") || str.contains("1024")) error1 = host.getString(R.string.qr_error_not_handled) else if (str.contains("1025")) error1 = host.getString(R.string.qr_error_used) else if (str.contains("1022")) error1 = host.getString(R.string.qr_error_buisness_exists) else if (str.contains("1076")) error1 = host.getString(R.string.error_buisness_card_not_filled) else if (str.contains("2001")) error1 = host.getString(R.string.qr_error_user_used) else if (str.contains("2002")) error1 = host.getString(R.string.qr_error_game_inactive) else if (str.contains("2003")) error1 = host.getString(R.string.qr_error_game_not_yet) else if (str.contains("2004")) error1 = host.getString(R.string.qr_error_game_not) else if (str.contains("2005")) error1 = host.getString(R.string.qr_error_no_game)
        }
        if ((jsonError != null)) {
            val errors: JSONArray? = jsonError.optJSONArray("errors")
            if ((errors != null && (errors.length() > 0))) {
                // If 1042 appears anywhere in the errors array, the server's own message from the
                // first error replaces any message picked above.
                if (errors.toString().contains("1042")) {
                    val err: JSONObject = errors.optJSONObject(0)
                    error1 = err.optString("message")
                }
            }
        }
        AppUtils.showError(host, error1, anchorView = host.chipView)
        // The debounce is reset after the error is shown as well as on success.
        host.resetDebounce(resId)
    }
}
