/*
 * Confirmation button handler that closes the dialog, shows progress and sends the notification
 * with the title, message, mode and group and tag ids it was built with. The reply goes to
 * PushSaveCallback.
 */
package app.admin.callbacks

import android.content.DialogInterface
import app.conference.ArticleApi
import app.network.auth.ResultCallback
import org.json.JSONArray
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.admin.AdminPushActivity

class PushSendClickListener(
    private val activity: AdminPushActivity,
    private val title: String,
    private val message: String,
    private val mode: Int,
    private val groupIds: JSONArray,
    private val tagIds: JSONArray
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, i: Int) {
        dialog.cancel()
        activity.showProgress(activity.getString(R.string.sending))
        ArticleApi(activity)
            .sendNotification(title, message, true, mode, groupIds, tagIds, PushSaveCallback(activity) as ResultCallback<JSONObject>)
    }
}
