/*
 * Supplies theme colors and the conference time zone, using the loaded app config when there is
 * one and falling back to color resources or the device's default zone when there is not.
 */
package app.conference

import androidx.core.content.ContextCompat
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import java.util.TimeZone

fun primaryColor(): Int {
    val app = MKApp.instance!!
    return app.appConfig?.primaryColor ?: ContextCompat.getColor(app, R.color.primary)
}

fun accentColor(): Int {
    val app = MKApp.instance!!
    return app.appConfig?.accentColor ?: ContextCompat.getColor(app, R.color.accent2)
}

fun timeZone(): TimeZone {
    var timeZone: String? = null
    val app = MKApp.instance!!
    val config = app.appConfig
    if (config != null) {
        timeZone = app.appConfig?.timezone
        // The config's timezone field goes into the store lookup under the "timezone" key, and the
        // lookup's result replaces it.
        timeZone = config.configStore.getString2("timezone", timeZone)
    }

    // A null or empty zone means the device default is used.
    if (timeZone.isNullOrEmpty()) {
        return TimeZone.getDefault()
    }
    return TimeZone.getTimeZone(timeZone)
}
