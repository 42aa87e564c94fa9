/*
 * Serializes the user response to JSON and stores it under "userConfData" in the prefs named after
 * the conference id, then returns those prefs. It does not suspend.
 */
package app.conference

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.model.UserResponse

fun setUserCoroutine(userResponse: UserResponse): EncryptedPrefs {
    val prefs = EncryptedPrefs("config_${MKApp.instance!!.config.conferenceId}", false)
    prefs.putString2(
        "userConfData",
        Json.encodeToString(userResponse)
    )

    return prefs
}
