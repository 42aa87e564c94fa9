/*
 * Shows an HTML embed snippet from the "data" extra in a WebView with JavaScript and DOM storage
 * enabled. Quoted digit-only width and height attributes are rewritten to 100% so the embed fills
 * the view. If the snippet holds a player.twitch.tv address, its parent= value is extracted and
 * used as both the base URL and the history URL, and allowfullscreen is switched off. The swipe
 * layout's pull gesture is disabled, but RefreshWebViewClient still shows and hides its spinner as
 * pages start and finish loading.
 */
package pl.elnobex.mkonferencja.activities

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import app.ui.binding.WebViewBinding
import app.ui.callbacks.ChatActivity2

import java.util.regex.Pattern

import pl.mkonferencja.mowievents.R

class VideoWebActivity : ChatActivity2() {
	lateinit var binding : WebViewBinding

	override fun finish() {
		super.finish()
		overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
	}

	@SuppressLint("SetJavaScriptEnabled")
	override fun onCreate(savedInstanceState: Bundle?) {
		binding = WebViewBinding.inflate(layoutInflater)

		setContentView(binding.root)

		super.onCreate(savedInstanceState)

		binding.swipeRefreshLayoutWeb.isEnabled = false

		with(binding.webView.settings) {
			javaScriptEnabled = true
			domStorageEnabled = true
		}

		binding.webView.setBackgroundColor(0x00000000)

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			binding.webView.settings.setSafeBrowsingEnabled(true)
		}

		binding.webView.webViewClient = RefreshWebViewClient()
		
		var code: String? = intent.getStringExtra("data")
		// For example, width="640" becomes width="100%"; width="50%" or width=640 without quotes
		// do not match and stay unchanged.
		val oldWidthCompile = Pattern.compile("width=[\"\'][0-9]+[\"\']", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
		val oldHeightCompile = Pattern.compile("height=[\"\'][0-9]+[\"\']", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)

		code = code?.let {
			var str = it
			val oldWidthMatcher = oldWidthCompile.matcher(str)
			str = oldWidthMatcher.replaceAll("width=\"100%\"")
			val oldHeightMatcher = oldHeightCompile.matcher(str)
			str = oldHeightMatcher.replaceAll("height=\"100%\"")
			str
		}

		var parent = ""
		code?.let {
			if (it.contains("player.twitch.tv/")) {
				parent = it.substring(it.indexOf("parent="))

				// The value ends at the first single or double quote after "parent="; if there is
				// none, the rest of the snippet is taken.
				val indexOf = 0.until(parent.length)
					.firstOrNull { index ->
						val char = parent[index]

						char == '"' || char == '\''
					} ?: parent.length

				parent = parent.substring(0, indexOf).replace("parent=", "")

				// The check looks for "http" anywhere in the value, and a value without it gets
				// the https scheme prefixed.
				if (parent.contains("http").not()) {
					parent = "https://$parent"
				}
			}
		}

		// Loading with the parent value as base URL gives the page that origin, which the Twitch
		// embed checks against its parent parameter.
		if (parent.isNotEmpty()) {
			// Only the exact double-quoted form allowfullscreen="true" is replaced.
			val embedCode = code?.replace("allowfullscreen=\"true\"", "allowfullscreen=\"false\"")

			binding.webView.loadDataWithBaseURL(parent, "<html><body>$embedCode</body></html>", "text/html", "utf-8", parent)
		} else {
			binding.webView.loadDataWithBaseURL(null, "<html><body>$code</body></html>", "text/html", "utf-8", null)
		}
	}

	/**
	 * Declared inner so the callbacks can reach the activity's binding.
	 */
	inner class RefreshWebViewClient : WebViewClient() {
		override fun onPageFinished(view: WebView?, url: String?) {
			binding.swipeRefreshLayoutWeb.isRefreshing = false

			super.onPageFinished(view, url)
		}

		override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
			binding.swipeRefreshLayoutWeb.isRefreshing = true

			super.onPageStarted(view, url, favicon)
		}
	}
}
