/*
 * Runs after a notification is sent. It hides progress, marks the form as reset, empties the note,
 * title, date, time and tags fields, unchecks every group and shows a confirmation. Errors show a
 * connection or general alert.
 */
package app.admin.callbacks

import app.network.auth.ResultCallback
import app.conference.ApiClient
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.admin.AdminPushActivity

class PushSaveCallback(private val activity: AdminPushActivity) : ResultCallback<Any?> {
    override fun onSuccess(o: Any?) {
        val result = o as JSONObject?
        activity.hideProgress()
        activity.formReset = true
        val binding = activity.binding
        binding.noteInput.setText("")
        binding.titleInput.setText("")
        binding.editText1.setText("")
        binding.editText3.setText("")
        binding.editText2.setText("")

        for (g in activity.groups) {
            g.checked = false
        }

        // Clearing calendarFrom makes the next date pick start again from the current time plus
        // one minute.
        activity.calendarFrom = null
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
