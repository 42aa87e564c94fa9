/*
 * Fills the activity's groups list from the reply's groups array and shows the groups card, or
 * hides the card when the array is missing or empty. Errors show a connection alert when no body
 * came back and a general alert otherwise. Unlike the save callbacks, it does not hide a progress
 * indicator.
 */
package app.admin.callbacks

import android.view.View
import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.model.AgendaGroup
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.admin.AdminPushActivity

class PushGroupsCallback(private val activity: AdminPushActivity) : ResultCallback<Any?> {
    override fun onSuccess(o: Any?) {
        val result = o as JSONObject?
        val groups = result?.optJSONArray("groups")
        if (groups != null && groups.length() > 0) {
            activity.binding.cardViewGroups.visibility = View.VISIBLE
            // A fresh list replaces any earlier one, so repeated replies do not duplicate groups.
            activity.groups = ArrayList<AgendaGroup>()
            val length = groups.length()
            for (i in 0 until length) {
                val item = groups.optJSONObject(i)
                val g = AgendaGroup()
                g.id = item.optInt("id")
                g.name = item.optString("name")
                activity.groups.add(g)
            }
        } else {
            activity.binding.cardViewGroups.visibility = View.GONE
        }
    }

    override fun onError(error: ApiClient.ApiResponse) {
        if (error.body == null) {
            AppUtils.showAlert(activity, activity.getString(R.string.error_connection))
        } else {
            AppUtils.showAlert(activity, activity.getString(R.string.error))
        }
    }
}
