package app.screens

import app.model.MenuItem2

class ConferenceClickRunnable(private val owner: DrawerAdapter, private val conference: MenuItem2): Runnable {
    override fun run() {
        val fragment = owner.fragment
        val listener = fragment.listener
        // Clicks are dropped while the fragment has no listener.
        if (listener != null) {
            listener.onMenuItemClick(conference)
        }
    }
}
