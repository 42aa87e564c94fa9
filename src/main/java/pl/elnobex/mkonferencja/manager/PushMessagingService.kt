/*
 * Receives Firebase Cloud Messaging pushes for the conference app, keeps the device's topic
 * subscriptions and push token registration in step with the backend, and turns each data payload
 * into a system notification, a local broadcast to open screens, or both. onMessageReceived runs
 * on a coroutine, initializes the app when no conference is current, looks up the conference named
 * by the payload's "slug", and hands everything to the companion's showNotification, which
 * branches on the "action" key. The branches call instance helpers that build a SplashActivity
 * intent carrying slug, action and id and post it through postNotification or, for chat, the
 * richer showChatNotification. Most notification ids are a fixed per-kind base plus the item id,
 * so a newer push about the same item replaces the older notification. Token state lives in
 * SharedPreferencesManager stores named "config_<conference>" under keys built by tokenSuffix.
 */
package pl.elnobex.mkonferencja.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.collection.ArrayMap
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.security.SecureRandom
import org.json.JSONObject
import app.conference.ApiClient
import app.conference.AppConfig
import app.conference.PushCallback as ArticleCallback
import app.conference.AvatarLoadTask
import app.conference.AvatarNotificationTask
import app.conference.PushSendCallback as ChatRoomsCallback
import app.conference.ConferenceDatabase
import app.conference.ConferenceRepository
import app.shared.core.manager.ContentManager
import app.conference.MenuRefreshCallback
import app.conference.NotificationCallback
import app.conference.refreshGroups
import app.conference.EncryptedPrefs as SharedPreferencesManager
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.core.chat.ChatRepository as ChatManager
import app.model.Product
import app.db.dao.ProductOrderService
import app.model.Conference
import app.screens.ChatFragment
import app.screens.ShopFragment
import app.screens.WallFragment
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.AgendaQuestionsActivity
import pl.elnobex.mkonferencja.activities.ChatActivity
import pl.elnobex.mkonferencja.activities.ProductDetailActivity
import pl.elnobex.mkonferencja.activities.SplashActivity
import pl.elnobex.mkonferencja.activities.WallMessageActivity
import app.utils.AppUtils.drawableToBitmap
import app.utils.log
import app.utils.AppUtils.resizeBitmap

/**
 * The service is its own CoroutineScope, so the launch calls in onMessageReceived, onNewToken, the
 * group refresh in showNotification and showChatMessage all run in the context defined below.
 */
class PushMessagingService : FirebaseMessagingService(), CoroutineScope {
    companion object {
        /**
         * Builds the platform topic name as topicName + "_android" + an environment suffix read
         * from the base URL, then subscribes. A "demo." URL wins over "dev." because it is checked
         * first, and any other URL adds nothing. Example: "expo_chat" with a base URL containing
         * "dev." subscribes "expo_chat_android_dev". Empty input returns before anything is built.
         */
        fun subscribeToTopic(topicName: String) {
            if (TextUtils.isEmpty(topicName)) return
            val isDev = MKApp.instance.config.baseUrl.contains("dev.")
            val end = if (MKApp.instance.config.baseUrl.contains("demo.")) {
                "_demo"
            }  else if (isDev) {
                "_dev"
            } else {
                ""
            }
            val topic = topicName + "_android" + end
            if (topic.isNotEmpty()) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                "[FBIDService] subscribeToTopic $topic".log()
            }
        }

        /**
         * Removes two subscriptions for one name: the plain topic plus suffix, and the "_android"
         * variant that subscribeToTopic creates. The suffix becomes "_demo" whenever the URL
         * contains "demo.", even if it also contains "dev.", which matches the precedence in
         * subscribeToTopic. Example: "expo_chat" on a demo URL unsubscribes "expo_chat_demo" and
         * "expo_chat_android_demo".
         */
        fun unsubscribeFromTopic(topic: String) {
            if (TextUtils.isEmpty(topic)) return
            val isDev = MKApp.instance.config.baseUrl.contains("dev.")
            val isDemo = MKApp.instance.config.baseUrl.contains("demo.")
            var end = if (isDev) {
                "_dev"
            } else {
                ""
            }
            if (isDemo) {
                end = "_demo"
            }
            "[FBIDService] unsubscribeFromTopic $topic$end".log()
            val androidTopic = topic + "_android" + end
            "[FBIDService] unsubscribeFromTopic $androidTopic".log()
            val messaging = FirebaseMessaging.getInstance()
            messaging.unsubscribeFromTopic(topic + end)
            messaging.unsubscribeFromTopic(androidTopic)
        }

        /**
         * Plain aliases that forward their argument unchanged.
         */
        fun subscribe(topicName: String) = subscribeToTopic(topicName)

        fun removeTopic(topic: String) = unsubscribeFromTopic(topic)

        /**
         * Subscribes the topics of one conference, the chat and general ones and per language the
         * news and wall ones, as done on start for the current conference.
         */
        fun subscribeToTopics(groupId: String?, slug: String?, languages: Set<String>) {
            // A null or empty slug subscribes nothing, because every topic name starts with it.
            // Example: slug "expo" with languages {en, pl} makes six calls, for expo_chat,
            // expo_general, expo__en, expo_wall_en, expo__pl and expo_wall_pl, and each of them
            // gains "_android" and the environment suffix inside subscribeToTopic.
            if (slug.isNullOrEmpty()) return
            subscribeToTopic(slug + "_chat")
            subscribeToTopic(slug + "_general")
            for (language in languages) {
                subscribeToTopic(slug + "__" + language)
                subscribeToTopic(slug + "_wall_" + language)
            }
        }

        /**
         * Deletes the stored push token for every given language of one conference. The key
         * "GCM_TOKEN_<groupId>_<slug>_<language>" in store "config_<slug>" has the same shape that
         * tokenSuffix produces. So groupId "g1", slug "expo" and language "en" remove
         * "GCM_TOKEN_g1_expo_en", the entry sendRegistrationToServer wrote while that group,
         * conference and language were current.
         */
        fun clearTokens(groupId: String, slug: String, languages: Set<String>) {
            val prefs = SharedPreferencesManager("config_$slug", false)
            for (language in languages) {
                prefs.remove("GCM_TOKEN" + "_" + groupId + "_" + slug + "_" + language)
            }
        }

        /**
         * Reads the token last accepted by the server. When a conference and a language are
         * current, it reads the per-conference entry keyed by tokenSuffix from the same store that
         * sendRegistrationToServer writes when the conference id is passed as the account.
         * Otherwise it reads a plain "GCM_TOKEN" entry from the "common" store.
         */
        fun getToken(): String? {
            return if (MKApp.instance.config.conferenceId != null && MKApp.instance.config.language != null) {
                val prefs = SharedPreferencesManager("config_" + MKApp.instance.config.conferenceId, false)
                prefs.getString("GCM_TOKEN" + tokenSuffix(), "")
            } else {
                val commonPrefs = SharedPreferencesManager("common", false)
                commonPrefs.getString("GCM_TOKEN", "")
            }
        }

        /**
         * Every part comes from current global state, not from arguments, so the key always
         * describes the group, conference and language that are current at the moment of the call.
         * Example: guid "g1", conference "expo" and language "en" give "_g1_expo_en". String
         * concatenation turns a null part into the text "null".
         */
        fun tokenSuffix(): String {
            return "_" + ConferenceRepository.getCurrentGuid() + "_" + MKApp.instance.config.conferenceId + "_" + MKApp.instance.config.language
        }

        /**
         * Channels exist only from API 26, so below that the method does nothing and notifications
         * rely on the builder's priority instead. Creating a channel whose id already exists only
         * updates its name and keeps any importance the user chose, so calling this on each
         * service start leaves user settings as they are.
         */
        fun createChannel(context: Context, channelId: String, name: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH)
                notificationManager?.createNotificationChannel(channel)
            }
        }

        /**
         * Sends a new FCM token to the backend unless it is already known. Without force, the
         * method needs a language and an account and stops when the stored token equals the new
         * one; force skips those checks, but a null token still stops it. The stored token goes
         * along as the old one. On success the new token is saved under the tokenSuffix key, which
         * is what the next comparison reads. On error the entry is removed, so a later call
         * without force sends again. The store is picked by mAccount, while the key comes from the
         * current config.
         */
        fun sendRegistrationToServer(
            context: Context?,
            newFcmToken: String?,
            groupId: String?,
            mAccount: String?,
            mLang: String?,
            force: Boolean
        ) {
            if (mLang.isNullOrEmpty() && !force) {
                "[FBIDService] wrong lang".log()
                return
            }

            if (mAccount.isNullOrEmpty() && !force) {
                "[FBIDService] wrong slug".log()
                return
            }

            if (newFcmToken == null) {
                "[FBIDService] newFcmToken IS EMPTY".log()
                return
            }

            val prefs = SharedPreferencesManager("config_$mAccount", false)
            val prevToken = prefs.getString("GCM_TOKEN" + tokenSuffix(), "")

            // TextUtils.equals treats two nulls as equal. A match means this exact token was
            // already accepted under the current key.
            if (TextUtils.equals(prevToken, newFcmToken) && !force) {
                "[FBIDService] token was send earlier".log()
                return
            }

            val oldToken = prefs.getString("GCM_TOKEN" + tokenSuffix(), "")
            "[FBIDService] $mAccount $mLang sendRegistrationToServer OLD: $oldToken NEW: $newFcmToken".log()
            // The callback runs when the request completes. prefs and newFcmToken are captured
            // now, but tokenSuffix is evaluated again at that point, so a switch of conference or
            // language in between changes which key is written or removed.
            UserApi(context).registerDevice(oldToken, newFcmToken, groupId, mAccount, mLang, object : ResultCallback<JSONObject> {
                override fun onSuccess(`object`: JSONObject?) {
                    "[FBIDService] sendPushToken onResponse success".log()
                    prefs.putString("GCM_TOKEN" + tokenSuffix(), newFcmToken)
                }
                override fun onError(error: ApiClient.ApiResponse) {
                    "[FBIDService] sendPushToken onResponse error".log()
                    prefs.remove("GCM_TOKEN" + tokenSuffix())
                }
            })
        }

        /**
         * Asks Firebase for the current token and forwards it only while a user is loaded,
         * together with the current group, conference and language. The token arrives later on the
         * success listener. A failed token task has no listener here, and any exception thrown
         * while starting the request is caught and dropped.
         */
        fun registerToken(context: Context?, force: Boolean) {
            try {
                val messaging = FirebaseMessaging.getInstance()
                messaging.getToken().addOnSuccessListener { token ->
                    if (MKApp.instance.userApi.loadCurrentUser() != null) {
                        sendRegistrationToServer(
                            context,
                            token,
                            ConferenceRepository.getCurrentGuid(),
                            MKApp.instance.config.conferenceId,
                            MKApp.instance.config.language,
                            force
                        )
                    }
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Central dispatcher for data pushes. It first decides whether the user may see content
         * for the conference: the flag turns false when the conference is not found locally, or
         * when it is secured (securityMode not 0) and the user is not logged in. Most branches
         * check that flag, but wall.comment.CHANGED, user.LOGOUT, wall.CHANGED and cgroup.CHANGED
         * run regardless. Branches compare the payload slug with the current conference id. A push
         * for another conference usually gets a notification that opens SplashActivity, while one
         * for the current conference first refreshes data or open screens.
         */
        private fun showNotification(service: PushMessagingService, conf: Conference?, data: ArrayMap<String, String>) {
            var showNotification = true
            "showNotification --> $data".log()
            val userApi = UserApi(service.applicationContext)
            if (conf != null && conf.securityMode != 0 && !userApi.isLoggedIn) {
                "Conf SECURED and user is not login.".log()
                showNotification = false
            } else if (conf == null) {
                "Conf not exists!".log()
                showNotification = false
            }

            val action = data["action"]
            val mAccount = data["slug"]
            // Stays true when the payload has no slug. Personal content, meaning chat, meetings,
            // business cards, hotel matches, wall posts and wall comments, also requires this
            // flag.
            var isProfileVerified = true
            if (mAccount != null) {
                isProfileVerified = UserApi.isPublicProfile(mAccount)
            }
            if (!action.isNullOrEmpty()) {
                when (action) {
                    "wall.comment.CHANGED" -> {
                        // Only refreshes screens listening for "refresh-wall", and no notification
                        // is posted. A missing or non-numeric parent_id is sent as 0.
                        val intent = Intent("refresh-wall")
                        intent.putExtra("id", data["parent_id"]?.toIntOrNull() ?: 0)
                        intent.putExtra("message", data["title"])
                        LocalBroadcastManager.getInstance(service.baseContext)
                            .sendBroadcast(intent)
                    }

                    "user.LOGOUT" -> {
                        // Runs even for an unknown or secured conference, because this branch does
                        // not check the flag.
                        val logoutApi = UserApi(service)
                        logoutApi.logout(1)
                    }

                    "wall.CHANGED" -> service.handleWallChanged(data, false)

                    "notification.VIEW" -> {
                        if (showNotification) {
                            // Posts a notification with a random id, logs event 8 with the pushed
                            // id, and broadcasts an intent whose action is the string
                            // "notification.VIEW" itself.
                            service.showGeneralWithSplash(
                                data["title"],
                                service.messageText(data),
                                data["slug"],
                                action,
                                data["action_id"]
                            )
                            service.logEvent(8, data["action_id"])
                            LocalBroadcastManager.getInstance(service).sendBroadcast(Intent(action))
                        }
                    }

                    "registration.VIEW" -> {
                        if (showNotification) {
                            val registrationSlug = data["slug"]
                            val registrationIntent = service.splashIntent(service)
                            registrationIntent.putExtra("slug", registrationSlug)
                            registrationIntent.putExtra("action", action)
                            registrationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            // A fixed id, so a newer registration push replaces the previous
                            // notification instead of adding another. Title and body come from
                            // string resources, not from the payload.
                            val registrationId = 600000
                            val registrationPendingIntent = PendingIntent.getActivity(service, registrationId, registrationIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
                            val title = service.getString(R.string.info)
                            val body = service.getString(R.string.push_payment_status)
                            service.postNotification(title, body, null, registrationPendingIntent, registrationId)
                        }
                    }

                    "auction.CHANGED" -> {
                        if (showNotification) {
                            val session = MKApp.instance.config
                            // For the current conference, open product screens receive a
                            // "refresh-products" broadcast with the product id and the new bid. A
                            // system notification is prepared only while the product detail screen
                            // is not active. For another conference a general notification opening
                            // SplashActivity is shown instead.
                            if (TextUtils.equals(session.conferenceId, data["slug"])) {
                                if (ProductDetailActivity.isActive || ShopFragment.isResumed) {
                                    val refreshProductsIntent = Intent("refresh-products")
                                    refreshProductsIntent.putExtra("id", data["action_id"]?.toInt())
                                    refreshProductsIntent.putExtra("bid", data["bid"]?.toDouble())
                                    LocalBroadcastManager.getInstance(service).sendBroadcast(refreshProductsIntent)
                                }
                                if (!ProductDetailActivity.isActive) {
                                    // Type 0 makes handleAuctionUpdate call notifyAuctionChanged.
                                    // A missing bid becomes 0.0 and a missing id becomes 0.
                                    service.handleAuctionUpdate(0, data["slug"], data["bid"]?.toDouble() ?: 0.0, data["action_id"]?.toInt() ?: 0)
                                }
                            } else {
                                service.showGeneralWithSplash(
                                    data["title"],
                                    service.messageText(data),
                                    data["slug"],
                                    data["action"],
                                    data["action_id"]
                                )
                            }
                        }
                    }

                    "survey.PUBLISH" -> {
                        if (showNotification) {
                            val title = data["title"]
                            val body = service.messageText(data)
                            val surveyId = data["action_id"]?.toInt() ?: 0
                            val surveySlug = data["slug"]
                            val surveyIntent = service.splashIntent(service)
                            surveyIntent.putExtra("slug", surveySlug)
                            surveyIntent.putExtra("action", action)
                            surveyIntent.putExtra("id", "" + surveyId)
                            surveyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            // Survey notifications use ids from 300000 upward. Example: action_id
                            // 42 gives 300042 as both the notification id and the PendingIntent
                            // request code, so each survey gets its own entry and a repeat push
                            // about survey 42 replaces it.
                            val surveyNotificationId = surveyId + 300000
                            val surveyPendingIntent = PendingIntent.getActivity(service, surveyNotificationId, surveyIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
                            service.postNotification(title, body, null, surveyPendingIntent, surveyNotificationId)
                            // Logs event 12 with the survey id, then broadcasts an intent whose
                            // action is "survey.PUBLISH".
                            service.logEvent(12, data["action_id"])
                            LocalBroadcastManager.getInstance(service).sendBroadcast(Intent(action))
                        }
                    }

                    "cgroup.CHANGED" -> {
                        // refreshGroups is launched on the service scope and nothing waits for it,
                        // so this branch returns before the groups are reloaded.
                        service.launch {
                            refreshGroups()
                        }
                    }

                    "article.VIEW" -> {
                        if (showNotification) {
                            val session = MKApp.instance.config
                            if (!TextUtils.equals(session.conferenceId, data["slug"])) {
                                service.showGeneralWithSplash(
                                    data["title"],
                                    service.messageText(data),
                                    data["slug"],
                                    data["action"],
                                    data["action_id"]
                                )
                            } else {
                                // For the current conference the articles are reloaded first, and
                                // ArticleCallback receives the service and the whole payload.
                                // Event 2 is logged in both branches.
                                ContentManager(service.baseContext).loadArticles(UserApi.getGroupsArray(), ArticleCallback(service, data))
                            }
                            service.logEvent(2, data["action_id"])
                        }
                    }

                    "chat.general.CHANGED" -> {
                        // Needs the flag and a verified profile. A logged-in user whose chat
                        // screen is resumed on the pushed room gets a silent "refresh-messages"
                        // broadcast (playSound false), and no notification is posted in this
                        // branch. Unread counters are refreshed for every allowed push, whether or
                        // not the user is logged in.
                        if (showNotification && isProfileVerified) {
                            if (UserApi(service).isLoggedIn) {
                                val roomId = data["action_id"]?.toInt()
                                if (ChatFragment.isResumed) {
                                    val activeRoomId = ChatFragment.activeRoomId
                                    if (roomId != null && activeRoomId == roomId) {
                                        val refreshMessagesIntent = Intent("refresh-messages")
                                        refreshMessagesIntent.putExtra("playSound", false)
                                        LocalBroadcastManager.getInstance(service).sendBroadcast(refreshMessagesIntent)
                                    }
                                }
                            }
                            ContentManager.refreshUnreadCounters(service.applicationContext, MKApp.instance.chatRepository)
                        }
                    }

                    "agendaQuestion.CHANGED" -> {
                        if (showNotification) {
                            // While the agenda questions screen is active, only the broadcast
                            // below is sent. The fixed id 450000 keeps at most one such
                            // notification, the newest.
                            if (!AgendaQuestionsActivity.isActive) {
                                val body = service.messageText(data)
                                val agendaSlug = data["slug"]
                                val agendaId = data["action_id"]
                                val agendaIntent = service.splashIntent(service)
                                agendaIntent.putExtra("slug", agendaSlug)
                                agendaIntent.putExtra("action", action)
                                agendaIntent.putExtra("id", agendaId)
                                agendaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                val agendaQuestionId = 450000
                                val agendaPendingIntent = PendingIntent.getActivity(service, agendaQuestionId, agendaIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
                                val title = service.getString(R.string.new_question_avaiable)
                                service.postNotification(title, body, null, agendaPendingIntent, agendaQuestionId)
                            }
                            LocalBroadcastManager.getInstance(service).sendBroadcast(Intent(action))
                        }
                    }

                    "meeting.business_card.VIEW" -> {
                        if (showNotification && isProfileVerified) {
                            val body = service.messageText(data)
                            val businessCardSlug = data["slug"]
                            // For another conference the notification is posted at once. For the
                            // current one the business cards are fetched first, and
                            // NotificationCallback receives the service, payload, body and slug.
                            if (!TextUtils.equals(MKApp.instance.config.conferenceId, businessCardSlug)) {
                                service.notifyBusinessCard(data["title"], body, businessCardSlug, data["action_id"]?.toInt() ?: 0)
                            } else {
                                val callback = NotificationCallback(service, data, body, businessCardSlug)
                                MKApp.instance.meetingApi.fetchBusinessCards(callback)
                            }
                        }
                    }

                    "meeting.business_card.EDIT_VIEW" -> {
                        if (showNotification && isProfileVerified) {
                            val body = service.messageText(data)
                            val businessCardSlug = data["slug"]
                            // Always passes 0, so edit notifications all share id 500000 and carry
                            // the id extra "0".
                            service.notifyBusinessCard(data["title"], body, businessCardSlug, 0)
                        }
                    }

                    "wall.comment.VIEW" -> {
                        if (showNotification && isProfileVerified) {
                            // createdBy is the comment author. A missing value makes the
                            // participant lookup below use 0.
                            val createdBy = data["createdBy"]?.toInt()
                            val commentBody = service.messageText(data)
                            val commentSlug = data["slug"]
                            val session = MKApp.instance.config
                            // Another conference gets a plain comment notification without an
                            // avatar. notifyWallComment checks on its own whether that
                            // conference's wall is enabled.
                            if (!TextUtils.equals(session.conferenceId, commentSlug)) {
                                service.notifyWallComment(
                                    data["title"], commentBody, commentSlug, data["action_id"]?.toInt() ?: 0, null
                                )
                            } else {
                                val config = AppConfig(service, commentSlug)
                                if (config.isWallEnabled(commentSlug)) {
                                    val participant = ConferenceDatabase.getParticipant(service, createdBy ?: 0)
                                    val title = data["title"]
                                    val slug = data["slug"]
                                    val aid = data["action_id"]
                                    val id = aid?.toInt()
                                    // While this very message is on screen, the user hears a
                                    // sound and the view refreshes instead of a notification being
                                    // posted.
                                    if (WallMessageActivity.isVisible && WallMessageActivity.currentMessageId == id) {
                                        val refreshWallIntent = Intent("refresh-wall")
                                        refreshWallIntent.putExtra("id", aid?.toIntOrNull() ?: 0)
                                        refreshWallIntent.putExtra("message", title)
                                        LocalBroadcastManager.getInstance(service.baseContext).sendBroadcast(refreshWallIntent)

                                        // The wall setting is read again with a fresh AppConfig
                                        // before the default notification sound is played. Any
                                        // failure to play is only printed.
                                        if (AppConfig(service, slug).isWallEnabled(slug)) {
                                            try {
                                                val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                                                val r = RingtoneManager.getRingtone(service.applicationContext, notificationSound)
                                                r.play()
                                            } catch (e: java.lang.Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    } else {
                                        // When the message is not on screen, the task is posted to
                                        // the main looper's queue with the participant found above
                                        // plus the title, body, slug and id.
                                        Handler(Looper.getMainLooper()).post(AvatarLoadTask(service, participant, title, commentBody, slug, id))
                                    }
                                }

                                // Runs after either path above and also when the wall is disabled.
                                // In the on-screen case, receivers therefore get a second
                                // "refresh-wall" with the same values.
                                val refreshWallIntent = Intent("refresh-wall")
                                refreshWallIntent.putExtra("id", data["action_id"]?.toIntOrNull() ?: 0)
                                refreshWallIntent.putExtra("message", data["title"])
                                LocalBroadcastManager.getInstance(service.baseContext).sendBroadcast(refreshWallIntent)
                            }
                        }
                    }

                    "config.CHANGED" -> {
                        if (showNotification) {
                            val account = data["slug"]
                            val session = MKApp.instance.config
                            // Only the current conference's config is fetched again, with
                            // MenuRefreshCallback receiving the service. Pushes for any other
                            // conference are ignored.
                            if (TextUtils.equals(session.conferenceId, account)) {
                                AppConfig(service, account).fetchConfig(MenuRefreshCallback(service))
                            }
                        }
                    }

                    "hotelMatch.VIEW" -> {
                        if (showNotification && isProfileVerified) {
                            val body = service.messageText(data)
                            val hotelMatchSlug = data["slug"]
                            val session = MKApp.instance.config
                            if (!TextUtils.equals(session.conferenceId, hotelMatchSlug)) {
                                service.notifyHotelMatch(data["title"], body, hotelMatchSlug, data["action_id"]?.toInt() ?: 0)
                            } else {
                                // Both branches post the same notification. The current conference
                                // additionally gets a "refresh-matching" broadcast before it.
                                LocalBroadcastManager.getInstance(service.applicationContext).sendBroadcast(Intent("refresh-matching"))
                                service.notifyHotelMatch(data["title"], body, hotelMatchSlug, data["action_id"]?.toInt() ?: 0)
                            }
                        }
                    }

                    "auction.FINISHED" -> {
                        if (showNotification) {
                            val session = MKApp.instance.config
                            // Same routing as auction.CHANGED, except that type 1 makes
                            // handleAuctionUpdate call notifyAuctionFinished.
                            if (TextUtils.equals(session.conferenceId, data["slug"])) {
                                if (ProductDetailActivity.isActive || ShopFragment.isResumed) {
                                    val refreshProductsIntent = Intent("refresh-products")
                                    refreshProductsIntent.putExtra("id", data["action_id"]?.toInt())
                                    refreshProductsIntent.putExtra("bid", data["bid"]?.toDouble())
                                    LocalBroadcastManager.getInstance(service).sendBroadcast(refreshProductsIntent)
                                }
                                if (!ProductDetailActivity.isActive) {
                                    service.handleAuctionUpdate(1, data["slug"], data["bid"]?.toDouble() ?: 0.0, data["action_id"]?.toInt() ?: 0)
                                }
                            } else {
                                service.showGeneralWithSplash(
                                    data["title"],
                                    service.messageText(data),
                                    data["slug"],
                                    data["action"],
                                    data["action_id"]
                                )
                            }
                        }
                    }

                    "wall.VIEW" -> {
                        if (showNotification && isProfileVerified) {
                            // Passing true lets handleWallChanged also notify for the current
                            // conference. wall.CHANGED passes false and so only refreshes the
                            // current conference's wall.
                            service.handleWallChanged(data, true)
                        }
                    }

                    "meeting.meeting.VIEW" -> {
                        if (showNotification && isProfileVerified) {
                            val body = service.messageText(data)
                            val meetingSlug = data["slug"]
                            val session = MKApp.instance.config
                            if (!TextUtils.equals(session.conferenceId, meetingSlug)) {
                                service.notifyMeeting(data["title"], body, meetingSlug, data["action_id"]?.toInt() ?: 0)
                            } else {
                                // Like hotelMatch.VIEW, the current conference gets a
                                // "refresh-meetings" broadcast and both branches notify. Unread
                                // counters are refreshed afterwards in either case.
                                LocalBroadcastManager.getInstance(service.applicationContext).sendBroadcast(Intent("refresh-meetings"))
                                service.notifyMeeting(data["title"], body, meetingSlug, data["action_id"]?.toInt() ?: 0)
                            }
                            ContentManager.refreshUnreadCounters(service.applicationContext, MKApp.instance.chatRepository)
                        }
                    }

                    "chat.private.VIEW", "chat.general.VIEW" -> {
                        // Messages written by the current user are ignored, while a missing
                        // createdBy still notifies. loadCurrentUser is only dereferenced after
                        // isLoggedIn has been checked. For the current conference, a room already
                        // known to the repository is shown at once by showChatMessage. An unknown
                        // room triggers a rooms fetch, and its callback receives the repository,
                        // the room id and the payload.
                        if (showNotification && isProfileVerified) {
                            val chatUserApi = UserApi(service)
                            if (chatUserApi.isLoggedIn) {
                                val actionId = data["action_id"]?.toInt()
                                val createdBy = data["createdBy"]?.toInt()
                                val prefsMyId = chatUserApi.loadCurrentUser().id
                                if (createdBy == null || createdBy != prefsMyId) {
                                    if (!TextUtils.equals(MKApp.instance.config.conferenceId, data["slug"])) {
                                        service.showChatNotification(
                                            data["title"], service.messageText(data), data["slug"], actionId ?: 0, null
                                        )
                                    } else {
                                        val chatManager = MKApp.instance.chatRepository
                                        if (chatManager.getRoom(actionId ?: 0) != null) {
                                            service.showChatMessage(data, chatManager)
                                        } else {
                                            chatManager.fetchRoomsIntegrated(UserApi.getGroupsArray(), ChatRoomsCallback(service, chatManager, actionId, data))
                                        }
                                    }
                                }
                            }

                            ContentManager.refreshUnreadCounters(service.applicationContext, MKApp.instance.chatRepository)
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty context has no dispatcher and no Job. Launched coroutines therefore run on
     * Dispatchers.Default and are not cancelled when the service is destroyed.
     */
    override val coroutineContext: CoroutineContext = EmptyCoroutineContext

    /** The channels every notification of the app is posted on. */
    override fun onCreate() {
        super.onCreate()
        // The ids are referenced again by name: "general" in postNotification and "chat" in
        // showChatNotification.
        createChannel(this, "general", getString(R.string.channel_general))
        createChannel(this, "chat", getString(R.string.channel_chat))
    }

    /**
     * Work moves into a coroutine so initialization and the conference lookup can run on
     * Dispatchers.IO. When no conference id is set, initialize is awaited before any payload is
     * handled, so the slug comparisons in showNotification run against the initialized config.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        "onMessageReceived ---------------->".log()
        launch {
            if (MKApp.instance.config.conferenceId == null) {
                withContext(Dispatchers.IO) {
                    MKApp.instance.initialize()
                }
            }
            val payload = remoteMessage.data
            if (payload.isNotEmpty()) {
                "Message data payload: ${remoteMessage.data}".log()
                // The helpers take an ArrayMap, so the payload map is cast to it. The conference
                // is looked up only for a non-empty slug; otherwise conf stays null and
                // showNotification suppresses most actions.
                val data = remoteMessage.data as ArrayMap<String, String>
                val slug = data["slug"]
                val conf: Conference? = if (TextUtils.isEmpty(slug)) null else withContext(
                    Dispatchers.IO
                ) {
                    return@withContext MKApp.instance.conferenceRepository
                        .getConferenceBySlug(slug)
                }
                showNotification(this@PushMessagingService, conf, data)
            }

            // The notification part is handled separately from the data part. A message carrying
            // both therefore yields the data handling and also a general notification titled with
            // the app name, with empty slug and action and id "-1".
            if (remoteMessage.notification != null) {
                "Message Notification Body: ${remoteMessage.notification?.body}".log()
                showGeneralWithSplash(getString(R.string.app_name), remoteMessage.notification?.body, "", "", "-1")
            }
        }
    }

    /**
     * Adds an event to MKApp's log manager. The values 6 and 4 are the same for every push event,
     * and a missing or non-numeric id becomes 0.
     */
    fun logEvent(event: Int, id: String?) {
        MKApp.instance.logManager.addEvent(event, 6, 4, id?.toIntOrNull() ?: 0)
    }

    /**
     * Makes sure the product exists locally before a notification is built. A known product is
     * notified at once, while an unknown one triggers downloadProducts and is notified only on
     * success. type 0 means changed and any other value means finished. This ProductOrderService's
     * database is closed on every path, and the notify methods open their own. Example: a push for
     * product 7 that is not yet stored downloads the products, then notifyAuctionChanged looks
     * product 7 up again.
     */
    fun handleAuctionUpdate(type: Int, slug: String?, bid: Double, aid: Int) {
        val productOrderService = ProductOrderService(applicationContext, slug)
        if (productOrderService.getProduct(aid) == null) {
            val callback = object : ResultCallback<JSONObject> {
                override fun onSuccess(`object`: JSONObject?) {
                    productOrderService.db.close()
                    if (type == 0) {
                        notifyAuctionChanged(slug, bid, aid)
                    } else {
                        notifyAuctionFinished(slug, bid, aid)
                    }
                }

                override fun onError(error: ApiClient.ApiResponse) {
                    productOrderService.db.close()
                }
            }
            productOrderService.downloadProducts(callback)
        } else {
            productOrderService.db.close()
            if (type == 0) {
                notifyAuctionChanged(slug, bid, aid)
            } else {
                notifyAuctionFinished(slug, bid, aid)
            }
        }
    }

    /**
     * Every notification tap goes through SplashActivity. Callers add slug, action and id extras
     * plus NEW_TASK and CLEAR_TASK, so a tap starts a fresh task.
     */
    fun splashIntent(context: Context): Intent {
        return Intent(context, SplashActivity::class.java)
    }

    /**
     * A missing "message" becomes an empty string, so bodies taken from this method are never
     * null.
     */
    fun messageText(data: ArrayMap<String, String>): String {
        return data["message"] ?: ""
    }


    /**
     * nextInt(10000) returns 0..9999, so ids fall in 10000..19999, below every fixed base used
     * elsewhere. These notifications therefore stack instead of replacing each other unless two
     * draws happen to match. The same number is the request code, which keeps each click intent a
     * distinct PendingIntent, since extras alone do not tell PendingIntents apart.
     */
    fun showGeneralWithSplash(title: String?, body: String?, mAccount: String?, type: String?, id: String?) {
        val notificationId = SecureRandom().nextInt(10000) + 10000
        val intent = splashIntent(this)
        intent.putExtra("slug", mAccount)
        intent.putExtra("action", type)
        intent.putExtra("id", id)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val generalPendingIntent =
            PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        postNotification(title, body, null, generalPendingIntent, notificationId)
    }

    /**
     * Returns when no user is loaded or when the post is the user's own. A missing createdBy
     * becomes -1, so a post without an author counts as someone else's. For another conference, a
     * notification is posted if that conference's wall is enabled. For the current conference, a
     * "refresh-wall" broadcast is always sent. A notification follows only when appForeground is
     * true, the current wall is enabled and WallFragment is not active.
     */
    fun handleWallChanged(data: ArrayMap<String, String>, appForeground: Boolean) {
        val userApi = UserApi(this)
        if (userApi.loadCurrentUser() == null) return
        val createdBy = data["createdBy"]?.toInt() ?: -1
        val prefsMyId = userApi.loadCurrentUser().id
        if (createdBy == prefsMyId) return
        val slug = data["slug"]
        val config = AppConfig(this, slug)
        if (!TextUtils.equals(MKApp.instance.config.conferenceId, slug)) {
            if (config.isWallEnabled(slug)) {
                val wallMessage = messageText(data)
                val wallTitle = data["title"]
                val wallSlug = data["slug"]
                val wallAction = data["action"]
                val wallAid = data["action_id"]
                notifyGeneric(wallTitle, wallMessage, wallSlug, wallAction, wallAid)
            }
        } else {
            val refreshWallIntent = Intent("refresh-wall")
            refreshWallIntent.putExtra("id", data["action_id"]?.toIntOrNull() ?: 0)
            refreshWallIntent.putExtra("message", data["title"])
            LocalBroadcastManager.getInstance(baseContext).sendBroadcast(refreshWallIntent)
            if (appForeground && config.isWallEnabled(MKApp.instance.config.conferenceId)) {
                if (!WallFragment.active) {
                    val wallMessage2 = messageText(data)
                    val wallTitle2 = data["title"]
                    val wallSlug2 = data["slug"]
                    val wallAction2 = data["action"]
                    val wallAid2 = data["action_id"]
                    notifyGeneric(wallTitle2, wallMessage2, wallSlug2, wallAction2, wallAid2)
                }
            }
        }
    }

    /**
     * Needs a logged-in user and the product in the local store. The incoming bid is set on the
     * loaded product, and that product goes into the click intent as the "product" extra, so the
     * intent carries the new price. A notification is posted only when product.bid is 1 and
     * bidValue differs from the incoming bid. Its id is 700000 plus the product id, for example
     * 700007 for product 7.
     */
    fun notifyAuctionChanged(slug: String?, bid: Double, aid: Int) {
        val userApi = UserApi(this)
        if (!userApi.isLoggedIn) return
        val productOrderService = ProductOrderService(this.applicationContext, slug)
        val product2: Product? = productOrderService.getProduct(aid)
        if (product2 != null) {
            product2.auctionCurrentBid = bid
            if (product2.bid == 1 && product2.bidValue != bid) {
                val intent = splashIntent(this)
                intent.putExtra("slug", slug)
                intent.putExtra("action", "auction.CHANGED")
                intent.putExtra("product", product2)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                val productNotificationId = 700000 + aid
                val productPendingIntent =
                    PendingIntent.getActivity(this, productNotificationId, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
                val auctionChangedTitle = this.getString(R.string.auction) + ": " + product2.name
                // A non-positive current price falls back to the start price. Example:
                // auctionCurrentBid 0 and auctionStartingPrice 50 shows 50.
                val auctionChangedPrice = if (product2.auctionCurrentBid > 0) product2.auctionCurrentBid else product2.auctionStartingPrice
                val auctionChangedMessage = this.getString(R.string.actual_price, auctionChangedPrice, product2.currency)
                postNotification(
                    auctionChangedTitle,
                    auctionChangedMessage,
                    null,
                    productPendingIntent,
                    productNotificationId
                )
            }
        }
        productOrderService.db.close()
    }

    /**
     * Works like notifyAuctionChanged, but also marks the product finished and uses the finished
     * title and price strings. The click intent still carries action "auction.CHANGED". The shared
     * id 700000 + product id makes a finished notification replace the changed one for the same
     * product.
     */
    fun notifyAuctionFinished(slug: String?, bid: Double, aid: Int) {
        val userApi = UserApi(this)
        if (!userApi.isLoggedIn) return
        val productOrderService = ProductOrderService(this.applicationContext, slug)
        val product: Product? = productOrderService.getProduct(aid)
        if (product != null) {
            product.auctionCurrentBid = bid
            product.auctionFinished = true
            if (product.bid == 1 && product.bidValue != bid) {
                val productIntent = splashIntent(this)
                productIntent.putExtra("slug", slug)
                productIntent.putExtra("action", "auction.CHANGED")
                productIntent.putExtra("product", product)
                productIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                val productNotificationId = 700000 + aid
                val productPendingIntent =
                    PendingIntent.getActivity(
                        this,
                        productNotificationId,
                        productIntent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                    )
                val productTitle =
                    this.getString(R.string.auction_finished) + ": " + product.name
                val productMessage =
                    this.getString(R.string.price, if (product.auctionCurrentBid > 0) product.auctionCurrentBid else product.auctionStartingPrice, product.currency)
                postNotification(
                    productTitle,
                    productMessage,
                    null,
                    productPendingIntent,
                    productNotificationId
                )
            }
        }
        productOrderService.db.close()
    }

    /**
     * Ids are 500000 + pushId. The action extra is always "meeting.business_card.VIEW", so view
     * and edit pushes open the same target through SplashActivity.
     */
    fun notifyBusinessCard(title: String?, body: String?, slug: String?, pushId: Int) {
        val intent = splashIntent(this)
        intent.putExtra("slug", slug)
        intent.putExtra("action", "meeting.business_card.VIEW")
        intent.putExtra("id", "" + pushId)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val notificationId = 500000 + pushId
        val accountPendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        postNotification(title, body, null, accountPendingIntent, notificationId)
    }

    /**
     * Returns the launched Job, which the caller here ignores. A notification is skipped only when
     * the chat screen is resumed on this room. A room with an avatar hands off to
     * AvatarNotificationTask on the main looper. Otherwise the default avatar is drawn at once,
     * and an unknown room is passed as -1. The "refresh-messages" broadcast with count and
     * lastMessage, and the rooms update stamped with the current time, run in every case.
     */
    fun showChatMessage(data: ArrayMap<String, String>, chatManager: ChatManager): Job {
        return this.launch {
            val aid = data["action_id"]?.toInt() ?: 0
            val count = data["count"]?.toInt() ?: 0
            val lastMessage = data["lastMessage"]?.toLong() ?: 0L
            val room = (chatManager.getRoom(aid))
            if (!ChatFragment.isResumed || ChatFragment.activeRoomId != aid) {
                val title = data["title"]
                val body = messageText(data)
                val slug = data["slug"]
                if (room != null && !room.avatar.isNullOrEmpty()) {
                    Handler(Looper.getMainLooper()).post(AvatarNotificationTask(this@PushMessagingService, room, title, body, slug))
                } else {
                    val avatar = drawableToBitmap(applicationContext, R.drawable.ic_no_avatar)
                    showChatNotification(title, body, slug, room?.id ?: -1, avatar)
                }
            }

            val intent = Intent("refresh-messages")
            intent.putExtra("count", count)
            intent.putExtra("lastMessage", lastMessage)
            LocalBroadcastManager.getInstance(baseContext).sendBroadcast(intent)
            val repo = MKApp.instance.chatRepository
            val now = System.currentTimeMillis()
            repo.updateRooms(now)
        }
    }

    fun showChatNotification(title: String?, body: String?, slug: String?, roomId: Int, avatar: Bitmap?) {
        // The per-conference "chat" setting, which defaults to true, can switch chat notifications
        // off entirely.
        if (!AppConfig(this, slug, false).prefs.getBoolean("chat", true))
            return

        var b = avatar
        // A given avatar is passed through resizeBitmap with 42. Without one, the bundled
        // no-avatar drawable is used instead.
        b = if(b != null) {
            resizeBitmap(baseContext, b, 42)
        } else {
            drawableToBitmap(applicationContext, R.drawable.ic_no_avatar)
        }
        val icon: IconCompat = IconCompat.createWithBitmap(b)
        val avatarWithPadding = IconCompat.createWithAdaptiveBitmap(b)
        val shortcutName = title ?: ""
        // Dynamic shortcuts need API 25. The shortcut id is the room id as text, the same string
        // given to setShortcutId below, which links the notification to this long-lived
        // conversation shortcut. Android shows conversation bubbles only for notifications linked
        // to such a shortcut.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val shortcutInfo = ShortcutInfoCompat.Builder(this, roomId.toString())
                .setActivity(ComponentName(this, SplashActivity::class.java))
                .setIcon(icon)
                .setShortLabel(shortcutName)
                .setLongLived(true)
                .setPerson(Person.Builder().setIcon(icon).setName(shortcutName).build())
                .setIntent(Intent(this, SplashActivity::class.java).setAction(Intent.ACTION_VIEW))
                .build()
            // If the retry also fails, its exception is dropped and the notification is still
            // posted, without a shortcut.
            try {
                ShortcutManagerCompat.addDynamicShortcuts(this, listOf(shortcutInfo))
            } catch(e: Exception) {
                // Shortcut limit reached or similar: clear all and retry once
                ShortcutManagerCompat.removeAllDynamicShortcuts(this)
                try {
                    ShortcutManagerCompat.addDynamicShortcuts(this, listOf(shortcutInfo))
                } catch(e: Exception) {
                }
            }
        }

        // The id range depends on the conference and the API level. Example: room 15 gives 900015
        // for the current conference on API 30 or later, and 200015 otherwise. The same room can
        // therefore end up in two separate notifications when those conditions differ between
        // pushes.
        val notifRoomId = if (MKApp.instance.config.conferenceId == slug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            900000 + roomId
        } else {
            200000 + roomId
        }

        val chatIntent = splashIntent(this)
        chatIntent.putExtra("slug", slug)
        chatIntent.putExtra("action", "chat.private.VIEW")
        chatIntent.putExtra("id", "" + roomId)
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // The content and bubble intents share notifRoomId as request code but target different
        // activities, so Android keeps them as separate PendingIntents.
        val chatPendingIntent =
            PendingIntent.getActivity(this, notifRoomId, chatIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val intent = Intent(this, ChatActivity::class.java)
        intent.putExtra("hideTitle", true)
        intent.putExtra("roomId", roomId)
        intent.putExtra("name", title)

        // Unlike every click intent in this class, the bubble's PendingIntent is mutable, because
        // Android requires bubble intents to be mutable.
        val bubbleIntent =
            PendingIntent.getActivity(this, notifRoomId, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_MUTABLE)

        val channelId = "chat"

        // One Person is both the conversation's user and the sender of the single message, named
        // after the title. With the group flag off, the notification is shown as a one-to-one
        // conversation.
        val chatBot = Person.Builder()
            .setIcon(icon)
            .setName(title)
            .build()

        val builder = NotificationCompat.Builder(this, channelId)

        val style = NotificationCompat.MessagingStyle(chatBot)

        val message = NotificationCompat.MessagingStyle.Message(body, System.currentTimeMillis(), chatBot)

        style.addMessage(message)

        style.setGroupConversation(false)

        builder.setContentTitle(title)
        builder.setContentText(body)
        builder.setSmallIcon(R.drawable.ic_push_icon)
        builder.setLargeIcon(b)
        builder.setCategory(Notification.CATEGORY_MESSAGE)
        builder.setStyle(style)

        // The bubble height comes from resources, and the adaptive icon made from the same avatar
        // becomes the bubble's icon.
        val bubbleMetaData = NotificationCompat.BubbleMetadata.Builder()
            .setDesiredHeight(resources.getDimensionPixelSize(R.dimen.bubble_height))
            .setIcon(avatarWithPadding)
            .setIntent(bubbleIntent)
            .build()
        builder.setBubbleMetadata(bubbleMetaData)

        builder.setShortcutId("" + roomId)
        builder.setContentIntent(chatPendingIntent)

        val notif = builder.build()

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // Posted directly on the "chat" channel rather than through postNotification, so
        // auto-cancel and the default sound flags are not set on it here.
        manager?.notify(notifRoomId, notif)
    }

    /**
     * Registers a rotated token without force. It is therefore sent only when a conference and a
     * language are current and the token differs from the stored one. The current conference id
     * serves as the account.
     */
    override fun onNewToken(token: String) {
        "[FBIDService] onNewToken".log()
        launch {
            sendRegistrationToServer(
                this@PushMessagingService,
                token,
                ConferenceRepository.getCurrentGuid(),
                MKApp.instance.config.conferenceId,
                MKApp.instance.config.language,
                false
            )
        }
    }

    /**
     * Hotel match ids start at 800000. Example: id 3 gives 800003 as both the notification id and
     * the request code.
     */
    fun notifyHotelMatch(title: String?, body: String?, slug: String?, id: Int) {
        val intent: Intent = splashIntent(this)
        intent.putExtra("slug", slug)
        intent.putExtra("action", "hotelMatch.VIEW")
        intent.putExtra("id", "$id")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val notifId = 800000 + id
        val pending = PendingIntent.getActivity(this, notifId, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        postNotification(title, body, null, pending, notifId)
    }

    /**
     * Meeting ids are 400000 + id, for example 400012 for meeting 12, used as both notification id
     * and request code.
     */
    fun notifyMeeting(title: String?, body: String?, slug: String?, id: Int) {
        val intent: Intent = splashIntent(this)
        intent.putExtra("slug", slug)
        intent.putExtra("action", "meeting.meeting.VIEW")
        intent.putExtra("id", "$id")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val notifId = 400000 + id
        val pending = PendingIntent.getActivity(this, notifId, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        postNotification(title, body, null, pending, notifId)
    }

    /**
     * Shared poster for every notification except chat. It uses the "general" channel,
     * BigTextStyle so long bodies expand, high priority for Android versions without channels,
     * auto-cancel on tap, and the default sound, vibration and lights. Of the callers here, only
     * notifyWallComment can pass a large icon. Posting with an id that is already shown replaces
     * that notification.
     */
    fun postNotification(title: String?, body: String?, avatar: Bitmap?, pendingIntent: PendingIntent?, notifId: Int) {
        val builder = NotificationCompat.Builder(this, "general")
            .setSmallIcon(R.drawable.ic_push_icon)
            .setContentTitle(title)
            .setContentText(body)

        val style = NotificationCompat.BigTextStyle()
        style.bigText(body)
        builder.setStyle(style)

        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        builder.setAutoCancel(true)
        builder.setDefaults(Notification.DEFAULT_ALL)
        builder.setContentIntent(pendingIntent)

        if (avatar != null) {
            builder.setLargeIcon(avatar)
        }

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.notify(notifId, builder.build())

    }

    /**
     * Returns without posting when the slug's wall is disabled. A given avatar is resized with 42,
     * while a null one stays null, so no large icon is set. Ids are 100000 + comment id, for
     * example 100005, the same base notifyGeneric uses. A wall post and a comment with equal ids
     * therefore share one notification slot.
     */
    fun notifyWallComment(title: String?, body: String?, slug: String?, id: Int, avatar: Bitmap?) {
        val config = AppConfig(this, slug, false)
        if (!config.isWallEnabled(slug)) return

        var b = avatar
        b = if(b != null) resizeBitmap(baseContext, b, 42) else b

        val intent: Intent = splashIntent(this)
        intent.putExtra("slug", slug)
        intent.putExtra("action", "wall.comment.VIEW")
        intent.putExtra("id", "" + id)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        val notifId = 100000 + id
        val pending = PendingIntent.getActivity(this, notifId, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        postNotification(title, body, b, pending, notifId)

    }

    /**
     * Used for wall posts by handleWallChanged. The id text is parsed to build 100000 + id, and a
     * null id gives 100000. Action and id go into the intent as given, unlike the other notify
     * methods, which fix the action.
     */
    fun notifyGeneric(title: String?, body: String?, slug: String?, action: String?, id: String?) {
        val intent = splashIntent(this)
        intent.putExtra("slug", slug)
        intent.putExtra("action", action)
        intent.putExtra("id", id)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        val notifIdBase = 100000
        val notifId = notifIdBase + (id?.toInt() ?: 0)
        val pending = PendingIntent.getActivity(this, notifId, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        postNotification(title, body, null, pending, notifId)
    }
}
