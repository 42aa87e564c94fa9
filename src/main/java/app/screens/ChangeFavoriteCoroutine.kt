/*
 * Toggles an agenda item's favorite status, running the database write on the IO dispatcher. When
 * an item is removed while the fragment shows favorites only, it is also dropped from the
 * fragment's list, and the list is set again. The stored notify_type is read only after a
 * successful write. When that value is notify_type_fav, a notification is shown using the user's
 * timezone.
 */
package app.screens

import app.conference.EncryptedPrefs
import android.util.Log
import app.model.AgendaItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.MKApp

suspend fun AgendaDetailFragment.changeFavorite(favorite: Boolean, agendaItem: AgendaItem) {
    val db = MKApp.instance!!.database
    try {
        if (favorite) {
            withContext(Dispatchers.IO) {
                db.addAgendaFavorite(agendaItem.id)
                MKApp.instance!!.logManager.addEvent(3, 4, 3, agendaItem.id)
            }
        } else {
            withContext(Dispatchers.IO) {
                db.deleteAgendaFavorite(agendaItem.id)
            }
            // In favorites-only view the removed item must leave the visible list. The match is by
            // id, so an item that isn't found leaves the list unchanged before it is set again.
            if (favoritesOnly) {
                val items = agendaItems
                items?.find { it.id == agendaItem.id }?.let {
                    items.remove(it)
                }
                setAgendaItems(agendaItems)
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still stops, since the generic catch below
        // would otherwise swallow it.
        throw e
    } catch (e: Exception) {
        // failures are logged; the notification check below is skipped
        Log.e("AgendaDetailFragment", "Changing favourite failed", e)
        return
    }

    // Runs only after the database step succeeded. It is skipped once no activity is attached.
    activity?.let {
        val encryptedPrefs: EncryptedPrefs =
            EncryptedPrefs("config_" + MKApp.instance!!.config.conferenceId, false)
        val type = encryptedPrefs.getString2(
            "notify_type", "notify_type_none"
        )
        if (type == "notify_type_fav") {
            // Falls back to UTC when there are no user settings or their timezone is null.
            val timezoneName = getUserSettings()?.timezone ?: "UTC"
            NotificationHelper.show(it, 1, timezoneName)
        }
    }
}
