/*
 * Wraps the conference REST calls on top of ApiClient. URLs are built from lazily resolved config
 * bases plus buildQueryParams, and requests go through createPost and are awaited in coroutines.
 * Each call reduces its outcome to a ResponseStatus pair, where -1 marks a request that threw.
 */
package app.conference

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.model.TimeSlotsResponse
import pl.elnobex.mkonferencja.model.UserResponse
import ru.gildor.coroutines.okhttp.await

class ConferenceKtManager(context: Context) : ApiClient(context) {
  /**
   * Resolved on first access, so the config must be ready by then. Index 1 selects userUrl and
   * index 0, below, selects apiUrl.
   */
  private val baseUrl: String by lazy(ConfigUrlProvider(1))
  private val apiUrl: String by lazy(ConfigUrlProvider(0))

  // Decodes the user data cached in the per-user config preferences
  suspend fun getUser(): UserResponse = withContext(Dispatchers.IO) {
    // The preference file name includes the conference id, so the cached user belongs to the
    // current conference.
    val prefs = EncryptedPrefs("config_${MKApp.instance!!.config.conferenceId}", false)
    val userConfJson = prefs.getString("userConfData", "")
    Json { ignoreUnknownKeys = true }.decodeFromString<UserResponse>(userConfJson ?: "")
  }

  /**
   * For example, path meeting/slots/add.json gives baseUrl/meeting/slots/add.json followed by
   * whatever buildQueryParams appends.
   */
  fun getUserAPI(path: String): String = "$baseUrl/${path}${buildQueryParams()}"

  suspend fun sendQuizStarted(id: Int): Pair<ResponseStatus, String?> {
    // Id 7 gives 7/survey-start.json under apiUrl, and the request is posted with an empty JSON
    // body.
    val path = "${id}/" + "survey-start.json"
    val response = try {
      createPost("$apiUrl/${path}${buildQueryParams()}", JSONObject()).await()
    } catch (ignored: Exception) { null }
    // use closes the response after its code is read. The second element is always an empty
    // string.
    return Pair(ResponseStatus(response?.use { it.code } ?: -1, ""), "")
  }

  suspend fun getUserTimeSlots(invitedId: Int): Pair<ResponseStatus, TimeSlotsResponse?> {
    val jParams = JSONObject()
    jParams.put("invited", invitedId)
    val response = try {
      createPost(getUserAPI("meeting/slots/get-booked.json"), jParams).await()
    } catch (ignored: Exception) { null }
    // If reading the body fails, the response is closed and status -1 is returned with no data.
    val rawBody = try {
      (response?.body?.string() ?: "")
    } catch (ignored: Exception) {
      response?.close()
      return Pair(ResponseStatus(-1, ""), null)
    }
    val responseStatus = ResponseStatus(response?.code ?: -1, "")
    // Only a 200 is decoded. Any other code, including -1, yields null slots while still reporting
    // the status.
    val slotsResponse: TimeSlotsResponse? = if (response?.code != 200) {
      null
    } else {
      Json.decodeFromString<TimeSlotsResponse>(rawBody)
    }

    return Pair(responseStatus, slotsResponse)
  }

  suspend fun sendUserTimeSlots(data: List<Int>): Pair<ResponseStatus, String?> {
    val jParams = JSONObject()
    // joinToString turns [3, 5] into the text "[3, 5]", which JSONArray parses back into a numeric
    // array. An empty list sends [].
    jParams.put("slots", JSONArray(data.joinToString(prefix = "[", postfix = "]")))
    val response = try {
      createPost(getUserAPI("meeting/slots/add.json"), jParams).await()
    } catch (ignored: Exception) { null }
    return Pair(ResponseStatus(response?.use { it.code } ?: -1, ""), "")
  }

}
