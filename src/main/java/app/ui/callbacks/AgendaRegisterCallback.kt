/*
 * Handles the reply to registering for an agenda item. Success marks the item as in the user's
 * agenda and adds the bonus points. It then stores the server's myAgendaItems string in the config
 * store, shows a confirmation and reloads the agenda. Errors are mapped to alerts by numeric codes
 * found in the body.
 */
package app.ui.callbacks

import app.network.auth.ResultCallback
import app.conference.ApiClient.ApiResponse
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.AgendaDetailActivity

class AgendaRegisterCallback(private val activity: AgendaDetailActivity, private val bonusPoints: Int) : ResultCallback<Any> {

    override fun onSuccess(response: Any?) {
        val json = response as JSONObject?
        activity.agendaItem?.let {
            it.inMyAgenda = true
            // This adds the caller's bonus to the local copy only, so an item with 10 points and a
            // bonus of 5 now shows 15.
            it.points += bonusPoints
        }

        activity.appConfig?.let { appConfig ->
            val items = if (json != null) AppUtils.optString(json, "myAgendaItems") else null
            appConfig.configStore.putString("myAgendaItems",  items)
        }
        activity.dismissProgress()
        AppUtils.showMessage(activity, activity.getString(R.string.signed_in))
        activity.reloadAgenda()
    }

    override fun onError(error: ApiResponse) {
        activity.dismissProgress()
        val body = error.body
        // the server reports failures as numeric codes inside the response body
        if (body?.toString()?.contains("1012") == true) {
            AppUtils.showAlert(activity, activity.getString(R.string.error_activity_already_register))
        } else if (body?.toString()?.contains("1037") == true) {
            AppUtils.showAlert(activity, activity.getString(R.string.error_agenda_register_reached_limit))
        } else if (body?.toString()?.contains("1069") == true) {
            AppUtils.showAlert(activity, activity.getString(R.string.error_agenda_already_registered))
        } else if (body?.toString()?.contains("1031") == true) {
            AppUtils.showAlert(activity, activity.getString(R.string.error_no_free_place_agenda))
        } else if (body?.toString()?.contains("code") == true) {
            AppUtils.showAlert(activity, activity.getString(R.string.error))
        } else {
            AppUtils.showAlert(activity, activity.getString(R.string.error_connection))
        }
    }
}
