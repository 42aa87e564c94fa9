package app.ui.callbacks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity

class EventGroupsCoroutine(private val activity: EventSwitcherActivity) {
    suspend fun run() {
        // The settings write and read-back run on IO; the group loading and UI refresh after it
        // run back on the caller's dispatcher.
        withContext(Dispatchers.IO) {
            // The app's own group is activated only when none is, as at the start; a group the
            // user chose stays active.
            if (MKApp.instance!!.conferenceRepository.getCurrentGroup() == null) {
                MKApp.instance!!.conferenceRepository.setActiveGroup("8805")
            }
            activity.savedGroup = MKApp.instance!!.conferenceRepository.getCurrentGroup()
        }
        activity.loadGroups()
        activity.showGroups()
        activity.refreshUi()
    }
}
