package app.screens

import android.content.Intent
import android.view.View
import app.utils.AppUtils
import pl.elnobex.mkonferencja.activities.VideoActivity
import pl.elnobex.mkonferencja.activities.VideoWebActivity
import pl.mkonferencja.mowievents.R

/**
 * Plays the static page's video; kind tells the tapped view (0 the play button, 1 the header
 * image), both play the same. Vimeo links play embedded, YouTube links open in their app and any
 * other link in the player.
 */
class PlayVideoListener(
    private val kind: Int,
    private val fragment: StaticPageFragment,
    private val videoUrl: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.activity ?: return
        when {
            videoUrl.contains("vimeo") -> {
                val intent = Intent(activity, VideoWebActivity::class.java)
                val url = videoUrl.replace("https://vimeo.com/", "https://player.vimeo.com/video/")
                intent.putExtra("data", "<iframe src=\"$url\" width=\"100%\" height=\"100%\" frameborder=\"0\" allow=\"autoplay; fullscreen\" allowfullscreen></iframe>")
                fragment.startActivity(intent, null)
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            }
            videoUrl.contains("youtu") -> AppUtils.openBrowser(fragment, videoUrl)
            else -> {
                val intent = Intent(activity, VideoActivity::class.java)
                intent.putExtra("url", videoUrl)
                fragment.startActivity(intent, null)
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
            }
        }
    }
}
