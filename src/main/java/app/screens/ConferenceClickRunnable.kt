/*
 * Runnable that passes its conference menu item to the drawer fragment's listener through
 * onModuleSelected, and does nothing when no listener is set.
 */
package app.screens

import app.model.MenuItem2
import pl.elnobex.mkonferencja.fragments.NavigationDrawerFragment

class ConferenceClickRunnable(private val owner: NavigationDrawerFragment, private val conference: MenuItem2): Runnable {
    override fun run() {
        val fragment = owner
        val listener = fragment.listener
        if (listener != null) {
            listener.onModuleSelected(conference)
        }
    }
}
