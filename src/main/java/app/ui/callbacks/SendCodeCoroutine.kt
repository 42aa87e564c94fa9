/*
 * Submits a check-in code: it shows progress, gets the conference repository off the main thread,
 * builds a conference-group URL whose host and code depend on the code's form, and enqueues the
 * request with a ResponseHandler that reports to the listener. Both listener outcomes hide the
 * progress; success moves on to launchCode, and errors show an alert or the code input.
 */
package app.ui.callbacks

import app.conference.AppConfig2
import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.lifecycleScope
import app.conference.ApiClient
import app.conference.RegistrationListener
import app.conference.ResponseHandler
import app.model.ConferenceGroup
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.SplashActivity
import java.util.Locale

/**
 * Submit the check-in code. The repository lookup happens on
 * `Dispatchers.IO` via `withContext`; the conference-group request is then
 * enqueued asynchronously and answered through the listener below.
 */
suspend fun SplashActivity.sendCode(code: String) {
    showProgress(getString(R.string.checking_in))

    val repository = withContext(Dispatchers.IO) {
        MKApp.instance!!.config
        MKApp.instance!!.conferenceRepository
    }

    val callback = object : RegistrationListener {

        override fun onResult(obj: ConferenceGroup) {}

        override fun onError(response: ApiClient.ApiResponse) {
            hideProgress()
            response.body?.let { json ->
                when {
                    // 403 is tested before the body text, so it wins even if the body contains
                    // 901; a missing body gives the connection alert instead.
                    response.code == 403 ->
                        AppUtils.showAlert(this@sendCode, getString(R.string.error_access_denied2))
                    json.toString().contains("901") ->
                        SplashActivity.showCodeInput(this@sendCode, code)
                    else -> {
                        AppUtils.showAlert(this@sendCode, getString(R.string.error_incorrect_reset_code))
                        val shake = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
                        binding.frameGuid.startAnimation(shake)
                    }
                }
            } ?: AppUtils.showAlert(this@sendCode, getString(R.string.error_connection))
        }

        override fun onSuccess(obj: JSONObject?) {
            hideProgress()
            binding.frameGuid.visibility = View.GONE
            binding.buttonCodeInfo.visibility = View.GONE
            binding.progressBar.visibility = View.VISIBLE
            // Runs in lifecycleScope, so launchCode is cancelled if the activity is destroyed.
            lifecycleScope.launch { launchCode(this@sendCode, code) }
        }
    }

    val selectedLang = Locale.getDefault()
    var actualCode = code
    // Six-digit codes go to the demo server, codes starting with '-' to the dev server
    var baseUrl = if (code.length == 6 && code.matches(Regex("\\d+"))) {
        "https://" + AppConfig2.host("demo.events.example")
    } else {
        "https://" + AppConfig2.host("events.example")
    }
    // Applied after the host choice and overrides it: "-1234" becomes "1234" on the dev host,
    // while "123456" keeps its code on the demo host; the two cases cannot both match.
    if (code.length == 5 && code.substring(0, 1) == "-") {
        actualCode = code.replace("-", "")
        baseUrl = "https://" + AppConfig2.host("dev.events.example")
    }
    // For code "1234" and language "en" the path is
    // /api/<apiVersion>/1234/conference-group.json?lang=en.
    val urlBuilder = StringBuilder(baseUrl)
        .append("/api/")
        .append(MKApp.instance!!.config.apiVersion)
        .append("/")
        .append(actualCode)
        .append("/conference-group.json?lang=")
        .append(selectedLang.language)

    val call = repository.get(urlBuilder.toString())
    call.enqueue(ResponseHandler(repository, callback))
}
