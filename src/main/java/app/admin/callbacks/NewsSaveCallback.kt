/*
 * Handles the reply to an article save. On success it clears the title, comment and image, marks
 * the form as reset and the article as no longer new, then shows a confirmation. On failure it
 * shows a connection or general error, depending on whether a body came back.
 */
package app.admin.callbacks

import app.network.auth.ResultCallback
import app.conference.ApiClient
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.admin.AdminNewsActivity

class NewsSaveCallback(private val activity: AdminNewsActivity) : ResultCallback<Any?> {
    override fun onSuccess(o: Any?) {
        val json = o as JSONObject?
        activity.hideProgress()
        activity.resetForm = true
        AdminNewsActivity.bindingOf(activity).titleInput.setText("")
        AdminNewsActivity.bindingOf(activity).commentInput.setText("")
        AdminNewsActivity.bindingOf(activity).imageView.setImageResource(R.drawable.ic_camera_alt_black_24dp)
        activity.isNewArticle = false
        AppUtils.showMessage(activity, activity.getString(R.string.done))
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.hideProgress()
        if (error.body == null) {
            AppUtils.showAlert(activity, activity.getString(R.string.error_connection))
        } else {
            AppUtils.showAlert(activity, activity.getString(R.string.error))
        }
    }
}
