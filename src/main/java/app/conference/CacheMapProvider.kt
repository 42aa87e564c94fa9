/*
 * Supplies one app-wide string map kept on MKApp, creating it on first call; MKApp.instance must
 * already exist.
 */
package app.conference

import pl.elnobex.mkonferencja.MKApp

object CacheMapProvider : () -> HashMap<String, String> {
    override fun invoke(): HashMap<String, String> {
        val app = MKApp.instance!!
        if (app.prefsCache == null) {
            app.prefsCache = HashMap<String,String>()
        }
        return app.prefsCache!!
    }
}
