/*
 * Handles the server's reply to registering for an agenda item. On success it finds the matching
 * item in the fragment's list and marks it as in the user's agenda. It adds the registered count
 * to the item's usage, rebuilds its free-slot text, stores the returned myAgendaItems value in the
 * user's config store and refreshes that row. On error it turns codes found in the error body into
 * messages, and both paths first dismiss the progress indicator.
 */
package app.screens

import app.network.auth.ResultCallback
import app.conference.ApiClient.ApiResponse
import app.model.AgendaItem
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R

internal class AgendaRegisterCallback(val fragment: AgendaDetailFragment, val agendaItem: AgendaItem, val registeredCount: Int) : ResultCallback<Any?> {
    override fun onSuccess(response: Any?) {
        val json = response as JSONObject?
        fragment.dismissProgress()
        val items = fragment.agendaItems
        // Matched by id; a null list or a missing id leaves current null, which skips the updates
        // and the slot text below.
        val current = items?.firstOrNull { it.id == agendaItem.id }

        if (current != null) {
            current.inMyAgenda = true
            current.modified = true
            current.usedCounter += registeredCount
        }

        // Slots clamp at zero: amountLimit 20 and usedCounter 22 give -2, stored as 0, so the text
        // reads 0/20.
        var slots = if (current != null) (current.amountLimit - current.usedCounter) else null
        if ((slots ?: 0) < 0) slots = 0
        if (current != null) current.availabilityText = "$slots/${current.amountLimit}"

        val userSettings = fragment.getUserSettings()
        userSettings?.also { config ->
            val my = if (json != null) AppUtils.optStringOrNull(json, "myAgendaItems") else null
            config.configStore.putString("myAgendaItems", my)
        }

        val adapter = fragment.adapter
        adapter?.notifyItemChanged(if (items != null) items.indexOf(current) else 0)
    }

    override fun onError(error: ApiResponse) {
        fragment.dismissProgress()
        val msg = error.body?.toString()
        if (msg != null) {
            // Codes are matched as substrings in this order, so the first one present wins. A body
            // with none of them but containing code gets the generic error, any other body gets
            // the connection error, and a null body shows nothing.
            if (msg.contains("1012")) {
                AppUtils.showError(fragment, fragment.getString(R.string.error_activity_already_register))
            } else if (msg.contains("1037")) {
                AppUtils.showError(fragment, fragment.getString(R.string.error_agenda_register_reached_limit))
            } else if (msg.contains("1069")) {
                AppUtils.showError(fragment, fragment.getString(R.string.error_agenda_already_registered))
            } else if (msg.contains("1031")) {
                AppUtils.showError(fragment, fragment.getString(R.string.error_no_free_place_agenda))
            } else if (msg.contains("code")) {
                AppUtils.showError(fragment, fragment.getString(R.string.error))
            } else {
                AppUtils.showError(fragment, fragment.getString(R.string.error_connection))
            }
        }
    }
}
