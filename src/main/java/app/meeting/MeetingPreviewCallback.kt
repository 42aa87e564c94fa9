/*
 * Handles a request made from MeetingPreviewActivity. Success hides loading, broadcasts
 * refresh-meetings, returns RESULT_OK and closes the screen. Any error shows the generic message
 * and hides loading, while the screen stays open.
 */
package app.meeting

import android.app.Activity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.meeting.MeetingPreviewActivity

class MeetingPreviewCallback(private val activity: MeetingPreviewActivity) : ResultCallback<Any?> {

    override fun onSuccess(result: Any?) {
        activity.hideLoading()
        LocalBroadcastManager.getInstance(activity.applicationContext).sendBroadcast(Intent("refresh-meetings"))
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun onError(error: ApiClient.ApiResponse) {
        AppUtils.showError(activity, activity.getString(R.string.error))
        activity.hideLoading()
    }
}
