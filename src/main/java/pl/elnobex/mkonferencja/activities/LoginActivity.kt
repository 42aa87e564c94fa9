/*
 * Shows the sign-in screen for an event group or a single conference, both passed as intent
 * extras. onCreate derives colours, the login and register modes, the terms checkbox and the
 * title, then wires the sign-in, sign-up, resend and password buttons to ClickListener modes 0 to
 * 3. The public fields are the state that ClickListener and the callbacks read back. A password
 * reset runs sendAccessCode, then UserApi.requestPasswordReset, then showCodeDialog. Back and Up
 * both go through onBack, which clears the active conference before finishing. The companion
 * helpers let callbacks fetch the user, map login errors to messages and open the code dialog.
 */
package pl.elnobex.mkonferencja.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.ui.callbacks.LoginRegisterCallback
import app.ui.callbacks.StartAppAction
import app.ui.callbacks.PasswordResetListener
import app.conference.ApiClient
import app.conference.ConferenceRepository
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.ui.binding.ActivityLoginBinding
import app.dialogs.ResetPasswordDialog
import app.model.Conference
import app.model.ConferenceGroup
import app.utils.AppUtils.hasText
import app.utils.AppUtils.isBlankText
import app.utils.AppUtils.tintButton
import app.utils.showAlert
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import unnamed.LoginLambda

class LoginActivity : BaseActivity() {

	lateinit var binding: ActivityLoginBinding
	/**
	 * When false, onCreate hides the sign-up and resend buttons and uses the stricter title rule.
	 */
	var signUpEnabled: Boolean = false
	/**
	 * A value of 4 or 5 shows and requires the access code field. It stays 0 when neither a
	 * conference nor a group extra is passed.
	 */
	var loginType: Int = 0
	var registerType: Int = 0
	/**
	 * When present, it takes precedence over the group for loginType, registerType, signUpEnabled
	 * and terms.
	 */
	var conference: Conference? = null
	var groupName: String? = null
	var privacyPolicy = ""
	/**
	 * Both colours are null until onCreate, which then falls back through appConfig to black, so
	 * neither is null after that point.
	 */
	var primaryColor: Int? = null
	var accentColor: Int? = null
	var registerLauncher: ActivityResultLauncher<Intent>? = null

	/** The event group signed in to: the passed group, else the active one; null when none. */
	val guid: String?
		get() = (intent.getSerializableExtra("group") as? ConferenceGroup)?.guid
			?: ConferenceRepository.getCurrentGuid(false).takeIf { it.isNotEmpty() }

	fun showLoader(text: String) = showProgress(text)

	/** After the server's question whether to join the event: yes checks the user again, no leaves. */
	fun startReq(join: Boolean) {
		LoginLambda(if (join) 1 else 0, this).invoke()
	}

	/** Signed in: the app starts again from the splash with the group and conference. */
	fun startApp() {
		// The coroutine runs in lifecycleScope, so it is cancelled if the activity is destroyed
		// first.
		lifecycleScope.launch { StartAppAction(this@LoginActivity).startApp() }
	}

	/**
	 * Modes 0, 2 and 3 of ClickListener call this first, so messages from an earlier attempt
	 * disappear.
	 */
	fun clearErrors() {
		binding.textInputLayoutEmail.error = null
		binding.textInputLayoutPassword.error = null
		binding.textInputLayoutAccessCode.error = null
	}

	/**
	 * Type 1 is a phone number, which gets a leading "+" if it has none anywhere: "48123456"
	 * becomes "+48123456". Any other type is sent unchanged. The progress shown here is dismissed
	 * in both outcomes.
	 */
	fun sendAccessCode(type: Int, value: String) {
		var value = value
		if (type == 1) {
			if (!value.contains("+")) {
				value = "+$value"
			}
		}
		showProgress(getString(R.string.sending))
		val api = UserApi(this)
		// The normalized value is copied into a val, so both callbacks pass the same string to
		// showCodeDialog.
		val finalValue = value
		api.requestPasswordReset(type, value, object : ResultCallback<JSONObject?> {
			override fun onSuccess(result: JSONObject?) {
				dismissProgress()
				showCodeDialog(this@LoginActivity, type, finalValue)
			}

			override fun onError(error: ApiClient.ApiResponse) {
				dismissProgress()
				if (type == 1) {

					var errorMsg = getString(R.string.error)

					// Code 0 always gets the connection message, before any server error code is
					// checked.
					if (error.code == 0) {
						errorMsg = getString(R.string.error_connection)
					} else {
						if (error.hasErrorCode(980)) {
							errorMsg = getString(R.string.error_invalid_phone_number)
						} else if (error.hasErrorCode(992)) {

							// Error 992 is handled like success: the code dialog opens and no
							// alert is shown.
							showCodeDialog(this@LoginActivity, type, finalValue)
							return
						} else if (error.hasErrorCode(922)) {
							errorMsg = getString(R.string.error_no_phone_in_system)
						}
					}
					showAlert(errorMsg)

				} else {
					// The email branch has no 980 case, and 922 maps to the email-not-found
					// message instead of the phone one.
					var errorMsg = getString(R.string.error)

					if (error.code == 0) {
						errorMsg = getString(R.string.error_connection)
					} else {
						if (error.hasErrorCode(992)) {
							showCodeDialog(this@LoginActivity, type, finalValue)
							return
						} else if (error.hasErrorCode(922)) {
							errorMsg = getString(R.string.error_email_not_exists)
						}
					}
					showAlert(errorMsg)
				}
			}
		})
	}

	fun setupTerms(terms: String, termsLabel: String?) {
		// A blank label hides both terms views and leaves sign-in enabled. Otherwise sign-in stays
		// disabled until the checkbox is ticked.
		if (isBlankText(termsLabel)) {
			binding.checkBoxConfirm.visibility = View.GONE
			binding.buttonRegCheckBox.visibility = View.GONE
			return
		}
		binding.checkBoxConfirm.visibility = View.VISIBLE
		binding.checkBoxConfirm.text = if (TextUtils.isEmpty(termsLabel)) getString(R.string.accept_regulation) else termsLabel
		binding.buttonSignIn.isEnabled = false
		binding.checkBoxConfirm.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
			binding.buttonSignIn.isEnabled = isChecked
		}
		binding.buttonRegCheckBox.text = androidx.core.text.HtmlCompat.fromHtml("<u>" + getString(R.string.menu_main_regulation) + "</u>", 0)
		// The regulations link appears only when the terms text is not blank, and opens
		// PrivacyPolicyActivity with that text.
		binding.buttonRegCheckBox.visibility = if (!isBlankText(terms)) View.VISIBLE else View.GONE
		binding.buttonRegCheckBox.setOnClickListener {
			val intent = Intent(this@LoginActivity, PrivacyPolicyActivity::class.java)
			intent.putExtra("regulations", true)
			intent.putExtra("text", terms)
			startActivity(intent)
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
		}
	}

	override fun finish() {
		// Every finish, including the one from onBack, plays the reverse slide animation.
		super.finish()
		overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// groupName is set from the extra before super.onCreate runs, and the colours are parsed
		// after it.
		val group = intent.getSerializableExtra("group") as? ConferenceGroup
		if (group != null) {
			groupName = group.name
		}
		super.onCreate(savedInstanceState)
		if (group != null) {

			val pc = group.colorPrimary
			// A colour without "#" gets one: "1A2B3C" becomes "#1A2B3C". A null colour throws at
			// !!, and a malformed one throws from parseColor.
			primaryColor = Color.parseColor((if (pc!!.contains("#")) "" else "#") + pc)

			val ac = group.colorAccent
			accentColor = Color.parseColor((if (ac!!.contains("#")) "" else "#") + ac)
		}
		// The accent falls back to appConfig's dark primary colour, and the primary to appConfig's
		// primary colour.
		if (accentColor == null) accentColor = appConfig?.primaryDarkColor ?: Color.BLACK
		if (primaryColor == null) primaryColor = appConfig?.primaryColor ?: Color.BLACK

		window.statusBarColor = if (accentColor != null) accentColor!! else Color.BLACK
		supportActionBar?.setBackgroundDrawable(ColorDrawable(if (primaryColor != null) primaryColor!! else Color.BLACK))

		binding = ActivityLoginBinding.inflate(layoutInflater)
		setContentView(binding.root)

		// The launcher is registered here, during creation, and ClickListener mode 1 launches
		// through it.
		registerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultCallback { result: ActivityResult? ->
			if (result!!.resultCode == RESULT_OK) {
				binding.emailEditText.setText(result.data?.getStringExtra("email"))
			}
		})

		if (groupName == null) {
			// Without a group extra, groupName takes the current guid, which can be empty.
			groupName = ConferenceRepository.getCurrentGuid(false)
		}
		conference = intent.getSerializableExtra("conference") as? Conference
		if (conference != null) {

			loginType = conference!!.securityMode
			registerType = conference!!.registerType
			signUpEnabled = conference!!.canRegister

		} else if (group != null) {

			loginType = group.securityMode
			registerType = group.registerType
			signUpEnabled = group.canRegister
			privacyPolicy = group.privacyPolicy

		}
		// The Up arrow appears when "showBack" is set or when no group was passed.
		if (intent.getBooleanExtra("showBack", false) || group == null) {
			supportActionBar?.setDisplayHomeAsUpEnabled(true)
			supportActionBar?.setDisplayShowHomeEnabled(true)
		}

		if (loginType == 4 || loginType == 5) {
			binding.textInputLayoutAccessCode.visibility = View.VISIBLE
		}

		binding.buttonSignIn.setOnClickListener(ClickListener(0, this))
		tintButton(binding.buttonSignIn, primaryColor ?: 0)
		tintButton(binding.buttonSignUp, accentColor ?: 0)

		if (hasText(conference?.termsLabel)) {
			setupTerms(conference!!.terms, conference!!.termsLabel)
		}
		// Group terms apply only when no conference was passed, even if the conference has no
		// terms label.
		if (conference == null && hasText(group?.termsLabel)) {
			setupTerms(group!!.terms, group.termsLabel)
		}

		if (!signUpEnabled) {
			binding.buttonSignUp.visibility = View.GONE
			binding.buttonResendEmail.visibility = View.GONE
		}

		binding.buttonSignUp.setOnClickListener(ClickListener(1, this))
		binding.buttonResendEmail.setOnClickListener(ClickListener(2, this))

		binding.buttonPassword.setOnClickListener(ClickListener(3, this))
		// The colour chain is the group colour, then appConfig's primary colour, then the app
		// resource colour.
		binding.buttonPassword.setTextColor(primaryColor ?: MKApp.instance!!.appConfig?.primaryColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary))
		binding.buttonResendEmail.setTextColor(primaryColor ?: MKApp.instance!!.appConfig?.primaryColor ?: ContextCompat.getColor(MKApp.instance!!, R.color.primary))

		var title = getString(R.string.drawer_login)
		val name = intent.getStringExtra("title")
		if (signUpEnabled) {
			setTitle(if (!isBlankText(name)) name else title)
		} else {
			// If the drawer_login text contains "/", only the part before the first "/" is used,
			// and it wins over a passed title: "A/B" becomes "A". When sign-up is enabled, the
			// full text is used only if no title was passed.
			if (!hasText(name) || title.contains("/")) {
				if (title.contains("/")) {
					title = title.substring(0, title.indexOf("/"))
				}
				setTitle(title)
			} else {
				setTitle(name)
			}
		}
	}

	override fun onBackPressed() {
		onBack()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			android.R.id.home -> {
				onBack()
				true
			}

			else -> super.onOptionsItemSelected(item)
		}
	}

	/**
	 * The steps run in order: update the API version, clear the active conference on the IO
	 * dispatcher, then finish on the main thread.
	 */
	fun onBack() = lifecycleScope.launch {
		MKApp.instance!!.config.updateApiVersion(this@LoginActivity)
		withContext(Dispatchers.IO) {
			MKApp.instance!!.conferenceRepository.clearActiveConference()
		}
		finish()
	}

	companion object {
		fun fetchGroups(context: LoginActivity?) {
			// The context must be non-null, or !! throws. The fetched user goes to
			// LoginRegisterCallback.
			UserApi(context!!).fetchUser(LoginRegisterCallback(context))
		}

		fun showLoginError(activity: LoginActivity, r: ApiClient.ApiResponse) {
			var error = activity.getString(R.string.error)
			// Code 0 maps to the connection message, 1009 to access denied and 1018 to incorrect
			// code. Any other response gets the generic error.
			if (r.code == 0) {
				error = activity.getString(R.string.error_connection)
			} else if (r.hasErrorCode(1009)) {
				error = activity.getString(R.string.error_access_denied)
			} else if (r.hasErrorCode(1018)) {
				error = activity.getString(R.string.error_incorrect_code)
			}
			activity.showAlert(error)
		}

		fun showCodeDialog(activity: LoginActivity, type: Int, value: String) {
			try {
				// The listener gets the same type and value that sendAccessCode used for the reset
				// request.
				val callback = PasswordResetListener(activity, type, value)

				val dialog = ResetPasswordDialog().apply {
					this.listener = callback
				}
				dialog.show(activity.supportFragmentManager, "Dialog")
			} catch (e: Exception) {
				// Failures to show the dialog are ignored.
			}
		}
	}
}
