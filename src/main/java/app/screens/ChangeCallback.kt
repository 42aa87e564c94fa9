/*
 * Handles the result of a matching change request for a MatchingFragment: on success it hides the
 * progress indicator and reloads the matchings, and on failure it hides the progress indicator and
 * shows an error message.
 */
package app.screens

import org.json.JSONObject

import app.conference.ApiClient.ApiResponse
import app.network.auth.ResultCallback
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R

class ChangeCallback : ResultCallback<Any?> {

    private var f: MatchingFragment? = null

    constructor(f: MatchingFragment) {
        this.f = f
    }

    override fun onSuccess(result: Any?) {
        val r = result as JSONObject?
        f?.dismissProgress()
        f?.loadMatchings()
    }

    override fun onError(error: ApiResponse) {
        f?.dismissProgress()
        // A body whose text contains "1067" gives the cannot-change message, any other body gives
        // the generic error, and a null body is treated as a connection error.
        var message = error.body?.run {
            toString().contains("1067").takeIf { it }
                ?.let { f?.getString(R.string.error_cant_matching_change) }
                ?: f?.getString(R.string.error)
        } ?: f?.getString(R.string.error_connection)

        AppUtils.showMessage(f, message)
    }
}
