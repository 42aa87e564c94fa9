/*
 * Opens the stream for the agenda item shown on the detail screen when the stream button is
 * tapped. The item's streamType is read at click time and picks the route: an in-app web video
 * screen, a meeting joined through the activity, or a video player screen.
 */
package app.ui.callbacks

import android.content.Intent
import android.view.View
import app.network.auth.UserApi
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.AgendaDetailActivity
import pl.elnobex.mkonferencja.activities.VideoActivity
import pl.elnobex.mkonferencja.activities.VideoWebActivity

class AgendaDetailClickListener(val activity: AgendaDetailActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val agendaItem = this.activity.agendaItem
        // A null agendaItem, or a streamType other than 0, 1 or 2, matches no branch, so the tap
        // does nothing.
        when (agendaItem?.streamType) {
            // Type 0 passes streamCode under the "data" key, not "url" as type 2 does, and also
            // passes the chat room id.
            0 -> {
                val context = this.activity
                val intent = Intent(context, VideoWebActivity::class.java)
                intent.putExtra("data", agendaItem?.streamCode)
                intent.putExtra("roomId", agendaItem?.chatRoomId)
                context.startActivity(intent, null)
                // Called right after startActivity so that the new screen uses these slide
                // animations instead of the default transition.
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            }
            // Type 1 sends the stored user's full name as the display name only when someone is
            // logged in; otherwise the name stays null.
            1 -> {
                var zoomName: String? = null
                val userApi = UserApi(activity)
                if (userApi.isLoggedIn()) {
                    val user = userApi.loadCurrentUser()
                    zoomName = user.fullName
                }
                // A missing code or password becomes an empty string, so a null streamPassword is
                // sent as "".
                this.activity.openZoomMeeting(agendaItem?.streamCode ?: "", agendaItem?.streamPassword ?: "", zoomName)
            }
            // Type 2 uses the same extras and animations as type 0, but sends the code under
            // "url".
            2 -> {
                val context = this.activity
                val intent = Intent(context, VideoActivity::class.java)
                intent.putExtra("url", agendaItem?.streamCode)
                intent.putExtra("roomId", agendaItem?.chatRoomId)
                context.startActivity(intent, null)
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            }
        }
    }
}
