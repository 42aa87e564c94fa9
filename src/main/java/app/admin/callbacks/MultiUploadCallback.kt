/*
 * Tracks a batch of photo uploads through the activity's shared pendingCount, which each callback
 * decrements. Only the callback that brings it to zero resets the form, hides progress and reports
 * the outcome. The caller must set pendingCount to the batch size before starting, e.g. 3 uploads
 * count 3, 2, 1, 0.
 */
package app.admin.callbacks

import android.app.Activity
import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.admin.AdminGalleryActivity

class MultiUploadCallback(private val activity: AdminGalleryActivity) : ResultCallback<JSONObject> {
    override fun onSuccess(o: JSONObject?) {
        activity.pendingCount--
        if (activity.pendingCount == 0) {
            activity.setResult(Activity.RESULT_OK)
            activity.binding.titleInput.setText("")
            activity.binding.messageInput.setText("")
            activity.binding.imageView.setImageResource(R.drawable.ic_camera_alt_black_24dp)
            activity.hideProgress()
            AppUtils.showMessage(activity, activity.getString(R.string.alert_photo_sent))
            activity.setSendEnabled(false)
        }
    }

    override fun onError(error: ApiClient.ApiResponse) {
        // 1081: the server reports that the album is full
        if (error.`object` != null && error.`object`.toString().contains("1081")) {
            // Zeroing the count makes callbacks still outstanding drive it below zero, so they
            // skip the final reset and message.
            activity.pendingCount = 0
            activity.hideProgress()
            activity.setSendEnabled(true)
            AppUtils.showError(activity, activity.getString(R.string.error_album_limit))
            return
        }

        activity.pendingCount--
        if (activity.pendingCount == 0) {
            activity.hideProgress()
            // The message reflects only the last error, and a null object is treated as a
            // connection failure.
            if (error.`object` == null) {
                AppUtils.showError(activity, activity.getString(R.string.error_connection))
            } else {
                AppUtils.showError(activity, activity.getString(R.string.error))
            }
        }
    }
}
