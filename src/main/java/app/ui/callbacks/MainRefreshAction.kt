package app.ui.callbacks

import pl.elnobex.mkonferencja.activities.MainActivity

class MainRefreshAction(private val activity: MainActivity) {
    operator fun invoke() {
        // Module 8 is reopened with the back stack dropped.
        activity.openModule(activity.getModule(8), false, true)
    }
}
