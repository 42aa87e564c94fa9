package pl.elnobex.mkonferencja

import android.app.Application
import com.google.firebase.FirebaseApp
import android.os.Handler
import android.os.Looper
import app.conference.ActivityApi
import app.conference.ApiClient
import app.conference.AppConfig
import app.conference.AppConfig2
import app.conference.ConferenceDatabase
import app.conference.ConferenceRepository
import app.conference.ConferenceSync
import app.core.chat.ChatRepository
import app.data.db.LogManager
import app.events.api.MeetingApi
import app.network.auth.AuthApiClient
import app.network.auth.UserApi
import app.store.tasks.WallRepository
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * The application: holds the shared HTTP client, the server config of the current conference and
 * the per-conference stores, which follow the conference slug kept in [config] (its conferenceId).
 */
class MKApp : Application() {

    @JvmField
    val httpClient: OkHttpClient = OkHttpClient()

    /** Server URLs, the current conference slug (conferenceId) and its language. */
    val config = AppConfig2()

    val conferenceRepository: ConferenceRepository by lazy { ConferenceRepository(this) }

    val conferenceSync: ConferenceSync by lazy { ConferenceSync(this) }

    val authApi: AuthApiClient by lazy { AuthApiClient(this) }

    val userApi: UserApi by lazy { UserApi(this) }

    /** Set to null to drop the cached config; the next read loads it again from the stored one. */
    var appConfig: AppConfig? = null
        @Synchronized get() {
            val slug = config.conferenceId ?: return null
            if (field?.conferenceId != slug) {
                val loaded = AppConfig(this, slug, false)
                field = loaded
                loaded.loadConfig()
            }
            return field
        }

    private var conferenceDatabase: ConferenceDatabase? = null

    val database: ConferenceDatabase
        @Synchronized get() {
            val current = conferenceDatabase
            if (current != null && current.dbPrefix == config.conferenceId && current.dbSuffix == config.language) {
                return current
            }
            return ConferenceDatabase(this, config.conferenceId, config.language).also { conferenceDatabase = it }
        }

    private var meetings: MeetingApi? = null

    val meetingApi: MeetingApi
        @Synchronized get() {
            val current = meetings
            if (current != null && current.accountKey == config.conferenceId) {
                return current
            }
            return MeetingApi(this, config.conferenceId).also { meetings = it }
        }

    private var chat: ChatRepository? = null

    val chatRepository: ChatRepository
        @Synchronized get() {
            val current = chat
            if (current != null && current.chatKey == config.conferenceId) {
                return current
            }
            return ChatRepository(this, config.conferenceId).also { chat = it }
        }

    private var wall: WallRepository? = null

    val wallRepository: WallRepository
        @Synchronized get() {
            val current = wall
            if (current != null && current.wallKey == config.conferenceId) {
                return current
            }
            return WallRepository(this, config.conferenceId).also { wall = it }
        }

    private var activities: ActivityApi? = null

    val activityApi: ActivityApi
        @Synchronized get() {
            val current = activities
            if (current != null && current.suffix == config.conferenceId) {
                return current
            }
            return ActivityApi(this, config.conferenceId).also { activities = it }
        }

    private var logs: LogManager? = null
    private var logsGroup: String? = null

    /** Statistics of the current conference group. */
    val logManager: LogManager
        @Synchronized get() {
            val group = ConferenceRepository.getCurrentGuid()
            val current = logs
            if (current != null && logsGroup == group) {
                return current
            }
            logsGroup = group
            return LogManager(this, group).also { logs = it }
        }

    /** Cleared only by a correct PIN on the lock screen. */
    var locked = true

    /** Set when the user is signed out. */
    var loggedOut = false

    /** Plain values of the encrypted preferences, shared by every EncryptedPrefs. */
    var prefsCache: HashMap<String, String>? = null

    private val handler = Handler(Looper.getMainLooper())

    private val connectionCheck = Runnable {
        ApiClient(this).get(config.resolveBaseUrl(config.apiVersion)).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                response.close()
            }

            override fun onFailure(call: Call, e: IOException) {
                startConnectionCheck(10)
            }
        })
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Push (topics, tokens) needs the default FirebaseApp, from the project's google-services values.
        FirebaseApp.initializeApp(this)
    }

    /** Sets the server config up for the active group and conference. */
    fun initialize() {
        val group = conferenceRepository.getCurrentGroup()
        config.initialize(this, group?.slug ?: "", conferenceRepository.getActiveConference()?.slug)
    }

    /** The stored config of the given conference, or null without a slug. */
    fun getConferenceConfig(slug: String?): AppConfig? {
        return if (slug == null) null else AppConfig(this, slug, false)
    }

    /**
     * Checks the server after the given number of seconds, and again every 10 seconds while it
     * cannot be reached. A request that gets through broadcasts the restored connection.
     */
    fun startConnectionCheck(seconds: Int) {
        handler.removeCallbacks(connectionCheck)
        handler.postDelayed(connectionCheck, seconds * 1000L)
    }

    companion object {
        @JvmStatic
        lateinit var instance: MKApp
            private set
    }
}
