/*
 * Plays the default notification ringtone once, only when sound is enabled and the chat screen is
 * opened. The lookup runs on the IO dispatcher; playback runs in the caller's context, and
 * failures are only printed.
 */
package app.screens

import android.media.RingtoneManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaySoundTask(private val chatFragment: ChatFragment, private val soundEnabled: Boolean) {

    suspend fun play() {
        if (!soundEnabled) return
        if (!ChatFragment.isOpened) return
        try {
            val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val mediaPlayer = withContext(Dispatchers.IO) {
                RingtoneManager.getRingtone(chatFragment.activity, sound)
            }
            mediaPlayer.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
