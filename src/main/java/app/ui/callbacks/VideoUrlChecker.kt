/*
 * Decides on a background thread which video link to open for a news article. It sends a HEAD
 * request to the article's alternative video URL with a five-second timeout. A 200 reply opens
 * that link; any other status, or any exception, opens the main video. The choice is posted to the
 * activity's handler as a VideoOpener, which dismisses the progress dialog and opens the video
 * there.
 */
package app.ui.callbacks

import java.net.HttpURLConnection
import java.net.URL
import pl.elnobex.mkonferencja.activities.NewsDetailActivity

class VideoUrlChecker(private val activity: NewsDetailActivity) : Thread() {
    override fun run() {
        super.run()
        var con: HttpURLConnection? = null
        try {
            // Open the alternative video when it is reachable, otherwise fall back to the main one
            con = URL(activity.article?.videoAlt).openConnection() as HttpURLConnection
            // With redirects off, a redirect reply is not HTTP_OK and leads to the main video.
            con.instanceFollowRedirects = false
            con.connectTimeout = 5000
            // The read timeout reuses the 5000 ms connect timeout.
            con.readTimeout = con.connectTimeout
            con.requestMethod = "HEAD"
            if (con.responseCode == HttpURLConnection.HTTP_OK) {
                activity.handler.post(VideoOpener(0, this))
            } else {
                activity.handler.post(VideoOpener(1, this))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            activity.handler.post(VideoOpener(1, this))
        } finally {
            con?.disconnect()
        }
        // The flag is cleared on this background thread after the opener is posted, whether or not
        // the check succeeded.
        activity.isCheckingVideo = false
    }

    /**
     * Type 0 opens article.videoAlt and type 1 opens article.video; article must be non-null by
     * the time it runs.
     */
    private class VideoOpener(private val type: Int, private val outer: VideoUrlChecker) : Runnable {
        override fun run() {
            when (type) {
                0 -> {
                    outer.activity.dismissProgress()
                    outer.activity.openVideo(outer.activity, outer.activity.article!!.videoAlt)
                }
                1 -> {
                    outer.activity.dismissProgress()
                    outer.activity.openVideo(outer.activity, outer.activity.article!!.video)
                }
            }
        }
    }
}
