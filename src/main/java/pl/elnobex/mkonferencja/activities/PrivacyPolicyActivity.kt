package pl.elnobex.mkonferencja.activities

import android.os.Bundle
import android.webkit.WebView
import app.base.BaseActivity
import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.elnobex.mkonferencja.MKApp
import pl.mkonferencja.mowievents.R

/**
 * Shows the privacy policy, or with "regulations" the event's terms, as HTML. The text comes with
 * the "text" extra; without it the stored text of the event is shown and fetched again from the
 * server.
 */
class PrivacyPolicyActivity : BaseActivity() {

    private lateinit var webView: WebView

    private var regulations = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        regulations = intent.getBooleanExtra("regulations", false)
        title = getString(if (regulations) R.string.menu_main_regulation else R.string.privacy_policy)

        val text = intent.getStringExtra("text")
        if (!text.isNullOrEmpty()) {
            showText(text)
        } else {
            showText(storedText())
            val callback = object : ResultCallback<JSONObject?> {
                override fun onSuccess(result: JSONObject?) {
                    if (!isFinishing) showText(storedText())
                }

                /** The stored text stays on screen; with none, the failure is told. */
                override fun onError(error: ApiClient.ApiResponse) {
                    if (!isFinishing && storedText().isEmpty()) {
                        AppUtils.showMessage(this@PrivacyPolicyActivity, getString(R.string.error_connection))
                    }
                }
            }
            if (regulations) {
                MKApp.instance.conferenceSync.syncTerms(callback)
            } else {
                MKApp.instance.conferenceSync.syncPrivacyPolicy(callback)
            }
        }
    }

    /** The event's stored terms or policy, as the last sync left them. */
    private fun storedText(): String {
        val store = appConfig?.configStore ?: return ""
        return store.getString(if (regulations) "Regulations" else "PrivacyPolicy", "") ?: ""
    }

    private fun showText(html: String) {
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }
}
