/*
 * Registers the user for the activity item shown on the detail screen, or tells them to log in
 * first.
 */
package app.ui.callbacks

import app.network.auth.UserApi
import app.model.Activity as Activity2
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.ActivityDetailActivity

class SendChatMessageAction(val activity: ActivityDetailActivity, val message: Activity2?): () -> Unit {
    override fun invoke() {
        val detailActivity = this.activity
        val item = this.message

        // A logged-out user gets only an alert, and no request is sent.
        if (!UserApi(detailActivity).isLoggedIn()) {
            AppUtils.showAlert(detailActivity, detailActivity.getString(R.string.alert_chat_must_be_login))
        } else {
            detailActivity.showProgressById(R.string.sending)
            // A null item or id sends 0, and the item is still passed to the callback.
            detailActivity.activityApi?.registerActivity(item?.id ?: 0, ActivityDetailRegisterCallback(detailActivity, item))
        }
    }
}
