package pl.elnobex.mkonferencja.activities

import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R

/**
 * The profile was made public (and the user data fetched again): the module that asked for it
 * opens, or, without one, the menu is rebuilt for the public profile.
 */
class ProfileUpdateCallback(
    private val activity: MainActivity,
    private val menuItem: app.model.MenuItem2?
) : ResultCallback<JSONObject?> {

    override fun onSuccess(result: JSONObject?) {
        activity.dismissProgress()
        if (menuItem != null) {
            activity.openModule(menuItem)
        } else {
            activity.drawerFragment?.refreshMenuItems()
        }
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.dismissProgress()
        val message = if (error.code == 0) R.string.error_connection else R.string.error
        AppUtils.showMessage(activity, activity.getString(message))
    }
}
