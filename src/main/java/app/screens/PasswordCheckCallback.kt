/*
 * When the user confirms a conference password, shows a checking-in progress and points the app's
 * conference sync at this conference's slug. It then posts the password as JSON to that
 * conference's check-general-password endpoint. The response is parsed by ParsedResponseCallback
 * and handed to AccessCodeCallback, which holds the fragment and conference, and cancelling does
 * nothing.
 */
package app.screens

import app.conference.AppConfig2
import app.conference.ParsedResponseCallback
import app.dialogs.TextInputDialog.TextInputListener
import app.model.Conference
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

internal class PasswordCheckCallback(val activity: EventsListFragment, val conference: Conference) : TextInputListener {
    override fun onTextConfirmed(code: String) {
        activity.showProgress(activity.getString(R.string.checking_in))
        val appSettings = activity.appSettings
        val callback = AccessCodeCallback(activity, conference)

        MKApp.instance!!.conferenceSync.setConferenceId(conference.slug)

        val url = "https://${AppConfig2.host("conference.example")}/api/1/${conference.slug}/check-general-password.json${appSettings.buildQueryParams()}"

        var data: JSONObject = JSONObject()
        try {
            data.put("password", code)
        } catch (e: JSONException) {
        }

        val request: Call = appSettings.post(url, data)
        val commonResponseCallback = ParsedResponseCallback(appSettings, callback)
        // enqueue sends the request asynchronously, so this method returns before any result
        // arrives.
        request.enqueue(commonResponseCallback)
    }

    override fun onCancel() {

    }

}
