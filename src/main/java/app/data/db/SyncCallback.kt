/*
 * Receives the OkHttp result of a log sync for a given batch of sessions and events. On a
 * successful response it records the sync time and deletes exactly those rows. The sending flag is
 * cleared on every outcome, so another sync can start.
 */
package app.data.db

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import app.model.Event
import app.model.LogSession

/**
 * Removes processed rows and updates preferences on sync completion.
 */
class SyncCallback(
    private val manager: LogManager,
    private val sessions: List<LogSession>,
    private val events: List<Event>
) : Callback {
    override fun onResponse(call: Call, response: Response) {
        manager.checkResponse(response)
        if (response.isSuccessful) {
            manager.prefs.putLong("lastSync", System.currentTimeMillis())
            try {
                // A failure while deleting is swallowed, so the rows stay in the database.
                manager.logDatabase.sessionModel().deleteSessions(*sessions.toTypedArray())
                manager.logDatabase.eventModel().deleteEvents(*events.toTypedArray())
            } catch (e: Exception) {
                // ignore
            }
        }
        // The flag is reset for unsuccessful responses too, not just for successful ones.
        manager.sending = false
    }

    override fun onFailure(call: Call, e: IOException) {
        manager.sending = false
    }
}
