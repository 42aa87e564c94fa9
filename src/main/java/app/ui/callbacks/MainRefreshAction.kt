package app.ui.callbacks

import pl.elnobex.mkonferencja.activities.MainActivity

class MainRefreshAction(private val activity: MainActivity) {
    operator fun invoke() {
        // The same value, 8, goes to getModule and as openModule's last argument.
        MainActivity.openModule(activity, activity.getModule(8), false, true, 0, 8)
    }
}
