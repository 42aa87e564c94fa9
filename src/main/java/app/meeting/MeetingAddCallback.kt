/*
 * Reacts to the result of creating a meeting from MeetingActivity. Success hides loading and
 * broadcasts refresh-meetings so listeners reload. It then sets RESULT_OK, shows a confirmation
 * and finishes the activity; the returned JSON is cast but never read. Failures are matched by
 * searching the error body's text for a code and showing the message for that code.
 */
package app.meeting

import android.app.Activity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.meeting.MeetingActivity

class MeetingAddCallback(private val activity: MeetingActivity) : ResultCallback<Any?> {

    override fun onSuccess(result: Any?) {
        val meeting = result as JSONObject?
        activity.hideLoading()
        LocalBroadcastManager.getInstance(activity.applicationContext).sendBroadcast(Intent("refresh-meetings"))
        activity.setResult(Activity.RESULT_OK)
        val msg = activity.getString(R.string.alert_meeting_added)
        AppUtils.showMessage(activity, msg)
        activity.finish()
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.hideLoading()
        // The checks run in this order against substrings of the whole body text, so the first
        // listed code found anywhere in it wins, even inside another number.
        if (error.body != null && error.body.toString().contains("1017")) {
            AppUtils.showError(activity, activity.getString(R.string.error_meeting_in_exists))
            return
        }
        if (error.body != null && error.body.toString().contains("1026")) {
            AppUtils.showError(activity, activity.getString(R.string.error_meeting_date1))
            return
        }
        if (error.body != null && error.body.toString().contains("1027")) {
            AppUtils.showError(activity, activity.getString(R.string.error_meeting_date2))
            return
        }
        if (error.body != null && error.body.toString().contains("1047")) {
            val errors = error.body.optJSONArray("errors")
            if (errors != null && errors.length() != 0) {
                val errObj = errors.optJSONObject(0)
                // A null first entry gives an empty message, and a missing message key also gives
                // an empty one.
                val msg: String = errObj?.optString("message") ?: ""
                AppUtils.showError(activity, msg)
            } else {
                AppUtils.showError(activity, activity.getString(R.string.error))
            }
            return
        }
        // A null body, or one containing none of the codes, falls back to the generic error.
        AppUtils.showError(activity, activity.getString(R.string.error))
    }
}
