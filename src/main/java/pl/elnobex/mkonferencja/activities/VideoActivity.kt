/*
 * Plays one video, taken from the "url" intent extra, in an ExoPlayer attached to the layout's
 * player view. onCreate builds the player, queues a single media item, prepares it, shows the
 * progress bar until the player reports ready, and starts playback. On an error whose cause text
 * contains "404", a toast is shown and the screen closes; on any other error, the same items are
 * prepared again and playback resumes. The player field is shared by the listener and the
 * lifecycle methods: onPause only stops playback, and onDestroy stops and releases the player.
 */
package pl.elnobex.mkonferencja.activities

import android.net.Uri
import android.os.Bundle
import android.view.View

import app.ui.binding.PlayerBinding
import app.ui.callbacks.ChatActivity2

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

import app.utils.AppUtils

import pl.mkonferencja.mowievents.R

class VideoActivity : ChatActivity2() {
	lateinit var binding : PlayerBinding
	var player : SimpleExoPlayer? = null

	override fun finish() {
		super.finish()
		overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		binding = PlayerBinding.inflate(layoutInflater)

		setContentView(binding.root)

		super.onCreate(savedInstanceState)

		val videoUrl = intent.getStringExtra("url") ?: ""

		val builder = SimpleExoPlayer.Builder(this)
		player = builder.build()

		val videoItems = arrayListOf<MediaItem>()
		videoItems.add(MediaItem.Builder().apply { setUri(Uri.parse(videoUrl)) }.build())

		player?.apply {
			setMediaItems(videoItems)
			prepare()
		}

		with(binding.playerView) {
			useController = true
			requestFocus()
			// Inside with(playerView), a bare player would mean the view's own property, so the
			// activity's field is named explicitly.
			player = this@VideoActivity.player
		}

		binding.progressBar.visibility = View.VISIBLE

		player?.addListener(object : Player.EventListener {
			override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
				if (playbackState == Player.STATE_READY) {
					binding.progressBar.visibility = View.GONE
				}
			}

			override fun onPlayerError(error: ExoPlaybackException) {
				// The match is on the cause's string form, so any cause whose text contains 404
				// ends the screen, not only HTTP status 404.
				if (error.cause.toString().contains("404"))  {
					AppUtils.showToast(this@VideoActivity, getString(R.string.file_not_found))
					finish()
				} else {
					player?.apply {
						prepare()
						playWhenReady = true
					}
				}
			}
		})

		player?.playWhenReady = true
	}

	override fun onDestroy() {
		super.onDestroy()

		player?.apply {
			stop()
			release()
		}
	}

	override fun onPause() {
		super.onPause()

		// The player stays prepared here, so it keeps its media and position until onDestroy
		// releases it.
		player?.playWhenReady = false
	}
}
