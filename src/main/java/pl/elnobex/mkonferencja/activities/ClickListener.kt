/*
 * Runs one of four login-screen actions on a LoginActivity, chosen by the integer mode given at
 * construction. Mode 0 signs in, mode 1 opens registration, mode 2 resends the confirmation email
 * and mode 3 starts a password reset. Modes 0, 2 and 3 first clear field errors and validate
 * input, then either mark the failing field or send a JSON request through UserApi whose result
 * arrives later in a callback object. Every branch reads the activity's binding and settings
 * fields, so the listener must only fire after LoginActivity.onCreate has filled them.
 */
package pl.elnobex.mkonferencja.activities

import android.content.Intent
import android.text.TextUtils
import android.view.View
import app.ui.callbacks.EmailResendCallback
import app.ui.callbacks.LoginPhoneCallback
import app.ui.callbacks.LoginSessionCallback
import app.conference.ConferenceRepository
import app.conference.EncryptedPrefs
import app.network.auth.LoginResponseHandler
import app.network.auth.EmptyCallback
import app.network.auth.UserApi
import app.dialogs.ResetBySmsDialog
import app.utils.AppUtils.getText
import app.utils.AppUtils.hideKeyboard
import app.utils.AppUtils.isValidEmail
import org.json.JSONException
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

/**
 * Every mode casts target to LoginActivity, so any other target type throws ClassCastException on
 * the first click.
 */
class ClickListener(private val mode: Int, private val target: Any) : View.OnClickListener {
	override fun onClick(view: View) {
		when (mode) {
			0 -> {
				// Sign in
				val activity = target as LoginActivity
				activity.clearErrors()

				hideKeyboard(activity)

				activity.binding.textInputLayoutEmail.error = null
				activity.binding.textInputLayoutPassword.error = null

				var login: String = getText(activity.binding.emailEditText).trim()
				val password: String = getText(activity.binding.editTextPassword).trim()
				val accessCode: String = getText(activity.binding.editTextAccessCode).trim()
				var cancel = false

				if (!login.contains("@")) login = "$login@eventapp.example"

				// The checks below run in order (password, email, access code), and each failure
				// overwrites focusView. When several fail, focus lands on the last one, e.g. empty
				// password plus empty access code focuses the access code field.
				var focusView: View? = null


				// Check that a password was entered.
				if (TextUtils.isEmpty(password)) {
					activity.binding.textInputLayoutPassword.error = activity.getString(R.string.error_field_required)
					focusView = activity.binding.editTextPassword
					cancel = true
				}

				// Check for a valid email address.
				if (TextUtils.isEmpty(login)) {
					activity.binding.textInputLayoutEmail.error = activity.getString(R.string.error_field_required)
					focusView = activity.binding.emailEditText
					cancel = true
				} else if (!isValidEmail(login)) {
					activity.binding.textInputLayoutEmail.error = activity.getString(R.string.error_invalid_email)
					focusView = activity.binding.emailEditText
					cancel = true
				}

				// The access code is required only for loginType 4 or 5, the same types for which
				// onCreate makes that field visible.
				if ((activity.loginType == 4 || activity.loginType == 5) && TextUtils.isEmpty(accessCode)) {
					activity.binding.textInputLayoutAccessCode.error = activity.getString(R.string.error_field_required)
					focusView = activity.binding.editTextAccessCode
					cancel = true
				}

				if (cancel) {
					focusView?.requestFocus()
				} else {
					val conferenceId: String? = MKApp.instance!!.config.conferenceId

					val text = activity.getString(R.string.login_loader)
					activity.showProgress(text)

					val useAccessCode = activity.loginType == 4 || activity.loginType == 5

					val api = UserApi(activity)
					val callback = LoginSessionCallback(activity, useAccessCode, conferenceId, api, accessCode)

					// If building the JSON fails, the exception is only printed and the request
					// below is still sent.
					val json = JSONObject()
					try {
						json.put("username", login)
						json.put("password", password)
					} catch (e: JSONException) {
						e.printStackTrace()
					}

					// ensureConfigured runs before baseUrl is read, so the URL is built from the
					// configured base.
					MKApp.instance!!.config.ensureConfigured()
					val url = MKApp.instance!!.config.baseUrl + "/api/1/secured/login_check"

					// The call is asynchronous and this method returns at once. The result reaches
					// LoginSessionCallback through LoginResponseHandler, which gets the same
					// access-code flag and conference id.
					api.postJson(url, json).enqueue(LoginResponseHandler(api, callback, useAccessCode, conferenceId))



				}
			}

			1 -> {
				// Sign up
				val activity = target as LoginActivity

				// Email and password are passed untrimmed. When RegisterActivity returns RESULT_OK
				// with an "email" extra, the launcher callback in onCreate writes that address
				// back into the email field.
				val intent = Intent(activity, RegisterActivity::class.java)
				intent.putExtra("email", getText(activity.binding.emailEditText))
				intent.putExtra("password", getText(activity.binding.editTextPassword))
				intent.putExtra("registerType", activity.registerType)
				intent.putExtra("privacy", activity.privacyPolicy)
				intent.putExtra("conference", activity.conference)
				// If the launcher is still null, nothing is started.
				if (activity.registerLauncher != null) activity.registerLauncher!!.launch(intent)
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
			}

			2 -> {
				// Resend email
				val activity = target as LoginActivity
				activity.clearErrors()

				// Only emptiness is checked here, with no trimming and no format check as in mode
				// 0.
				val email = getText(activity.binding.emailEditText)
				if (TextUtils.isEmpty(email)) {
					activity.binding.textInputLayoutEmail.error = activity.getString(R.string.error_field_required)
					activity.binding.emailEditText.requestFocus()
				} else {
					val api = UserApi(activity)
					val callback = EmailResendCallback(activity)

					val json = JSONObject()
					try {
						json.put("email", email)
						json.put("guid", ConferenceRepository.getCurrentGuid())
					} catch (e: JSONException) {
						e.printStackTrace()
					}

					MKApp.instance!!.config.ensureConfigured()
					// Query parameters from buildQueryParams are appended after the path, and the
					// JSON body goes in the request body.
					val request = api.postJson(MKApp.instance!!.config.baseUrl + "/api/1/resend.json" + api.buildQueryParams(), json)
					request.enqueue(EmptyCallback(api, callback))
				}
			}

			3 -> {
				// Forgot password
				val activity = target as LoginActivity
				activity.clearErrors()

				val value = getText(activity.binding.emailEditText)
				val pref = EncryptedPrefs("global", true)

				// The SMS reset flag is stored as the string "true". A missing value falls back to the
				// event group's setting; without a group the email path is taken.
				val result = pref.getString2("reset_password_by_sms", MKApp.instance!!.conferenceRepository.getCurrentGroup()?.resetPasswordBySms.toString())

				// Only the exact string "true" picks the SMS dialog. With no current group, the
				// fallback is the Kotlin string "null", which leads to the email path.
				if (result == "true") {
					val callback = LoginPhoneCallback(activity)

					val dialog = ResetBySmsDialog().apply {
						this.listener = callback
					}
					dialog.show(activity.supportFragmentManager, "SMSReminderDialog")

				} else if (!isValidEmail(value)) {
					activity.binding.textInputLayoutEmail.error = activity.getString(R.string.error_field_required)
					activity.binding.emailEditText.requestFocus()
				} else {
					// Type 0 means email in sendAccessCode, which leaves the value unchanged; only
					// type 1 adds a "+".
					activity.sendAccessCode(0, value)
				}
			}

			else -> throw NullPointerException()
		}
	}
}
