package app.screens

import android.view.View
import app.model.ConferenceInfo
import app.utils.AppUtils

/**
 * Social buttons of the conference info: action 0 opens Facebook, 1 Twitter, 2 LinkedIn,
 * 3 Instagram and 4 YouTube, each in the app that handles the link.
 */
class ActionClickListener(
    private val action: Int,
    private val fragment: ConferenceInfoFragment,
    private val info: ConferenceInfo
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val url = when (action) {
            0 -> info.socialFacebook
            1 -> info.socialTwitter
            2 -> info.socialLinkedIn
            3 -> info.socialInstagram
            4 -> info.socialYouTube
            else -> null
        }
        AppUtils.openBrowser(fragment, url)
    }
}
