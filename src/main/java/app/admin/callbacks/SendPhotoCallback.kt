/*
 * Handles the result of a single photo upload started by SendPhotoAction. On success it marks the
 * activity result OK, clears the inputs, restores the camera placeholder and disables sending. On
 * error it hides progress and picks a message from the error body.
 */
package app.admin.callbacks

import android.app.Activity
import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.admin.AdminGalleryActivity

class SendPhotoCallback(private val activity: AdminGalleryActivity) : ResultCallback<JSONObject> {
    override fun onSuccess(o: JSONObject?) {
        activity.setResult(Activity.RESULT_OK)
        val sendButton = activity.binding.buttonGallerySend
        sendButton.isEnabled = false
        activity.binding.titleInput.setText("")
        activity.binding.messageInput.setText("")
        activity.binding.imageView.setImageResource(R.drawable.ic_camera_alt_black_24dp)
        activity.hideProgress()
        AppUtils.showMessage(activity, activity.getString(R.string.alert_photo_sent))
        activity.setSendEnabled(false)
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.hideProgress()
        // A null object means the server returned no body, so it is reported as a connection
        // error.
        if (error.`object` == null) {
            AppUtils.showError(activity, activity.getString(R.string.error_connection))
        } else if (error.`object`.toString().contains("1081")) {
            // 1081: the server reports that the album is full
            AppUtils.showError(activity, activity.getString(R.string.error_album_limit))
            // Only the album-full case re-enables sending, and other errors leave the send state
            // as it was.
            activity.setSendEnabled(true)
        } else {
            AppUtils.showError(activity, activity.getString(R.string.error))
        }
    }
}
