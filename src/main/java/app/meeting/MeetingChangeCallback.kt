/*
 * Handles the result of editing a meeting from MeetingActivity. On success the returned JSON is
 * parsed into a Meeting that replaces activity.meeting, and refresh-meetings is broadcast. The
 * updated meeting is put in the result intent for the caller, a confirmation is shown and the
 * activity finishes. On error only bodies containing 1047 show the server's first message; every
 * other failure shows the generic error.
 */
package app.meeting

import android.app.Activity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.events.api.MeetingApi
import app.model.SyncVersions
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.meeting.MeetingActivity

class MeetingChangeCallback(private val activity: MeetingActivity, private val repository: MeetingApi) : ResultCallback<Any?> {

    override fun onSuccess(result: Any?) {
        val meetingJson = result as JSONObject?
        val syncVersions = SyncVersions()
        activity.meeting = repository.parseMeeting(meetingJson, syncVersions)
        // The place held by the activity is copied onto the parsed meeting, so the meeting
        // returned to the caller carries it.
        activity.meeting?.place = activity.place
        activity.hideLoading()
        LocalBroadcastManager.getInstance(activity.applicationContext).sendBroadcast(Intent("refresh-meetings"))

        val intent = Intent()
        intent.putExtra("meeting", activity.meeting)
        activity.setResult(Activity.RESULT_OK, intent)

        val msg = activity.getString(R.string.alert_meeting_change)
        AppUtils.showMessage(activity, msg)
        activity.finish()
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.hideLoading()
        if (error.body != null) {
            val responseStr = error.body.toString()
            if (responseStr.contains("1047")) {
                val errors = error.body.optJSONArray("errors")
                // A missing errors array counts as length 0 and falls through to the generic
                // error.
                if (errors?.length() ?: 0 > 0) {
                    val errObj = errors!!.optJSONObject(0)
                    val msg = errObj.optString("message")
                    AppUtils.showError(activity, msg)
                } else {
                    AppUtils.showError(activity, activity.getString(R.string.error))
                }
                return
            }
        }
        AppUtils.showError(activity, activity.getString(R.string.error))
    }
}
