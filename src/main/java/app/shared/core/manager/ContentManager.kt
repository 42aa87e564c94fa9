package app.shared.core.manager

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.conference.ApiClient
import app.conference.ConferenceSync
import app.core.chat.ChatRepository
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import okhttp3.Call
import org.json.JSONArray
import org.json.JSONObject

/**
 * Content a push refers to, loaded before its notification is shown.
 */
class ContentManager(private val context: Context) {

    /** The articles of the current conference for the given user groups. */
    @Suppress("UNCHECKED_CAST")
    fun loadArticles(groups: JSONArray?, callback: ResultCallback<in JSONObject>): Call =
        ConferenceSync(context).syncArticles(groups, callback as ResultCallback<JSONObject>)

    companion object {
        /**
         * Reloads the chat rooms with their unread counts, then has the menu update its entries;
         * when the reload fails the menu shows the rooms stored before.
         */
        @JvmStatic
        fun refreshUnreadCounters(context: Context, chat: ChatRepository) {
            chat.fetchRoomsIntegrated(UserApi.getGroupsArray(), object : ResultCallback<JSONObject> {
                override fun onSuccess(result: JSONObject?) = refreshMenu(context)

                override fun onError(error: ApiClient.ApiResponse) = refreshMenu(context)
            })
        }

        private fun refreshMenu(context: Context) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACTION_REFRESH_MENU"))
        }
    }
}
