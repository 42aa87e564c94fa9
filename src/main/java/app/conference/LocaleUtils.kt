/*
 * Switches the app's locale and rebuilds the shared date formats to match. It also picks that
 * locale from stored settings at startup. applyStoredLocale takes the language from the saved
 * event setting or from the device locale, records it in the app config, then calls setAppLocale.
 * setAppLocale sets the default locale, updates the resources of both contexts and recreates the
 * DateFormats patterns.
 */
@file:JvmName("LocaleUtils")

package app.conference

import android.content.Context
import android.content.res.Configuration
import java.text.SimpleDateFormat
import java.util.Locale
import pl.elnobex.mkonferencja.MKApp

fun Context.setAppLocale(locale: Locale) {
    Locale.setDefault(locale)
    val config = Configuration()
    config.setLocale(locale)

    // Both this context and the application context are updated, so strings loaded through either
    // one follow the new locale.
    resources.updateConfiguration(config, resources.displayMetrics)
    applicationContext.resources.updateConfiguration(config, resources.displayMetrics)

    // The formats are built after Locale.setDefault, so month and weekday names follow the new
    // locale; for example, "dd MMMM" prints the month name in the chosen language.
    DateFormats.dateTimeFormat = SimpleDateFormat("yyyy-MM-dd, HH:mm", Locale.getDefault())
    DateFormats.dateTimeSecondsFormat =
        SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault())
    SimpleDateFormat("dd MMMM yyyy HH:mm:ss", Locale.getDefault())
    DateFormats.isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
    DateFormats.dayMonthFormat = SimpleDateFormat("dd MMMM", Locale.getDefault())
    DateFormats.timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    DateFormats.shortDayTimeFormat = SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault())
    DateFormats.weekdayDateFormat = SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault())
}

fun Context.applyStoredLocale() {
    val t = System.currentTimeMillis()

    // Runs only for an open event: its stored language is used, or one is stored.
    if (MKApp.instance!!.config.conferenceId != null) {
        val override = MKApp.instance!!.config.conferenceId

        MKApp.instance!!.appConfig?.apply {
            val saved = savedLanguage
            if (saved == null) {
                // With no saved language, the device locale is resolved to a supported one.
                val resolved = resolveLanguage(Locale.getDefault())
                MKApp.instance!!.config.language = resolved

                // Save to config if override was set but not saved yet
                if (override != null) {
                    configStore.put("lang", MKApp.instance!!.config.language)
                    loadConfig()
                }
            } else {
                MKApp.instance!!.config.language = saved
            }
        }
    }

    // Falls back to the device language when no event language was set, for example when no event
    // is open.
    val lang =
        if (MKApp.instance!!.config.language != null) MKApp.instance!!.config.language else Locale.getDefault().language
    setAppLocale(Locale(lang))

    val t2 = System.currentTimeMillis()
}

/** The same as [Context.applyStoredLocale], for callers passing the context as an argument. */
@JvmName("applyStoredLocaleTo")
fun applyStoredLocale(context: Context) = context.applyStoredLocale()
