/*
 * Robolectric tests of the login screen's side jobs against the StandInServer rule. They cover
 * signing in when an event demands a security code, refusing empty fields, signing up with an
 * avatar, resending the activation e-mail, resetting a password by e-mail or SMS code, and opening
 * the privacy policy and regulations. Codes and links that the server only prints are read back
 * with console, which copies System.out into a buffer while a block runs. resetPassword holds the
 * shared reset steps and takes the way of asking for the code as a lambda. A second server started
 * by Account.serveEdited is kept in edited and stopped after each test.
 */
package app.account

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.account.Account.conference
import app.dialogs.ResetBySmsDialog
import app.dialogs.ResetPasswordDialog
import app.network.auth.UserApi
import app.screens.RegisterFragment
import app.testing.AppRun
import app.testing.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.elnobex.mkonferencja.activities.LoginActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.PrivacyPolicyActivity
import pl.elnobex.mkonferencja.activities.RegisterActivity
import pl.mkonferencja.mowievents.R
import stubs.server.StubServer
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream

/** Signing in with a code, signing up, the activation e-mail, password reset and the policy. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    @get:Rule val server = StandInServer()
    /**
     * Holds a server started with edited data, which stopEdited stops after each test; it stays
     * null when a test uses the default data.
     */
    private var edited: StubServer? = null

    @After fun stopEdited() {
        edited?.stop()
    }

    @Test
    fun loginWithTheEventsSecurityCode() {
        // Setting security_mode 4 on members makes the login screen show the access code field, as
        // the next assertion checks.
        edited = Account.serveEdited { it.conference("members").getJSONObject("listing").put("security_mode", 4) }
        val login = AppRun.until(AppRun.pick { it.slug == "members" }, LoginActivity::class.java)!!
        assertEquals(View.VISIBLE, login.binding.textInputLayoutAccessCode.visibility)

        Account.signIn(login, "ola.nowak@example.com", "participant1", "WRONG")
        assertTrue(Account.shows(login, login.getString(R.string.error_incorrect_code)))
        assertFalse(UserApi(login).isLoggedIn)

        // The error dialog is dismissed so it is not still shown when the second attempt's result
        // is read.
        ShadowDialog.getLatestDialog().dismiss()
        Account.signIn(login, "ola.nowak@example.com", "participant1", "MEMBERS")
        val main = AppRun.until(login, MainActivity::class.java)
        assertNotNull(main)
        assertTrue(UserApi(main!!).isLoggedIn)
    }

    @Test
    fun emptyFieldsAreRefusedBeforeAnyCall() {
        val login = Account.loginScreen(AppRun.openEvent())
        // The latest dialog is kept so that any new dialog, progress included, would show up as a
        // change.
        val before = ShadowDialog.getLatestDialog()
        Account.signIn(login, "ola.nowak@example.com", "")
        // An empty password is caught on the screen and marked with the field-required error.
        assertEquals(login.getString(R.string.error_field_required), login.binding.textInputLayoutPassword.error)
        Account.signIn(login, "", "participant1")
        assertNotNull(login.binding.textInputLayoutEmail.error)
        AppRun.pump()
        // no progress (shown before a call) and no answer
        assertEquals(before, ShadowDialog.getLatestDialog())

        // Resend also needs the e-mail, which the previous attempt left empty, so the e-mail field
        // gets the required error.
        login.binding.buttonResendEmail.performClick()
        assertEquals(login.getString(R.string.error_field_required), login.binding.textInputLayoutEmail.error)
    }

    @Test
    fun signUpCreatesAnAccount() {
        val login = Account.loginScreen(AppRun.openEvent())
        login.binding.emailEditText.setText("new.user@example.com")
        login.binding.editTextPassword.setText("Secret1!")
        assertTrue(AppRun.texts(login).contains(login.getString(R.string.register_user)))
        login.binding.buttonSignUp.performClick()
        val register = AppRun.next(login) as RegisterActivity
        val form = register.supportFragmentManager.fragments.filterIsInstance<RegisterFragment>().single()
        val binding = form.binding!!
        // The e-mail typed on the login screen is carried into the registration form's input3.
        assertEquals("new.user@example.com", binding.input3.text.toString())
        binding.input4.setText("newbie")
        binding.avatar.performClick()
        Account.pickImage(register)
        // The register button stays disabled until the checkbox is ticked.
        assertFalse(binding.button2.isEnabled)
        binding.checkBox.isChecked = true
        binding.button2.performClick()
        assertTrue(Account.shows(register, register.getString(R.string.message_registration_succeced, "new.user@example.com")))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.pump()
        assertTrue(register.isFinishing)
        // Registration hands the e-mail back to the login screen in its result intent.
        assertEquals("new.user@example.com", shadowOf(register).resultIntent.getStringExtra("email"))

        // signing in with the new username, not the e-mail
        Account.signIn(login, "newbie", "Secret1!")
        val main = AppRun.until(login, MainActivity::class.java)!!
        assertTrue(UserApi(main).isLoggedIn)
        // The picked avatar is stored on the server, so the user's photo path contains /uploads/.
        assertTrue(UserApi(main).user.photo.contains("/uploads/"))
    }

    @Test
    fun resendActivationEmail() {
        val login = Account.loginScreen(AppRun.openEvent())
        assertTrue(AppRun.texts(login).contains(login.getString(R.string.email_resend_button)))
        login.binding.emailEditText.setText("ola.nowak@example.com")
        login.binding.buttonResendEmail.performClick()
        // An active account gets the already-active message; an unknown e-mail gets the resend
        // error.
        assertTrue(Account.shows(login, login.getString(R.string.email_account_is_active)))
        login.binding.emailEditText.setText("nobody@example.com")
        login.binding.buttonResendEmail.performClick()
        assertTrue(Account.shows(login, login.getString(R.string.email_resend_error)))

        // an account not activated yet: refused until the link the resend printed is opened
        Account.signIn(login, "ewa.lis@example.com", "newcomer1")
        assertTrue(Account.shows(login, login.getString(R.string.error_access_denied)))
        // The activation link appears only on the console, so it is captured while the resend runs
        // and then fetched directly.
        val link = Regex("activation link for ewa.lis@example.com: (\\S+)").find(console {
            login.binding.buttonResendEmail.performClick()
            assertTrue(Account.shows(login, login.getString(R.string.email_resend)))
        })!!.groupValues[1]
        // Reading the URL sends the activation request to the server.
        java.net.URL(link).readText()
        Account.signIn(login, "ewa.lis@example.com", "newcomer1")
        assertTrue(UserApi(AppRun.until(login, MainActivity::class.java)!!).isLoggedIn)
    }

    @Test
    fun resetForgottenPasswordByEmailCode() {
        val login = Account.loginScreen(AppRun.openEvent())
        login.binding.emailEditText.setText("ola.nowak@example.com")
        resetPassword(login) { login.binding.buttonPassword.performClick() }
    }

    @Test
    fun resetForgottenPasswordBySmsCode() {
        // Setting reset_password_by_sms on the first group makes the password button open the SMS
        // dialog.
        edited = Account.serveEdited { data ->
            data.getJSONArray("groups").getJSONObject(0).getJSONObject("conference_group").put("reset_password_by_sms", true)
        }
        val login = Account.loginScreen(AppRun.openEvent())
        resetPassword(login) {
            login.binding.buttonPassword.performClick()
            AppRun.pump()
            val sms = login.supportFragmentManager.findFragmentByTag("SMSReminderDialog") as ResetBySmsDialog
            // The area code and number are typed into the SMS dialog before confirming, and
            // confirming sends the code.
            sms.dialog!!.findViewById<EditText>(R.id.editTextInputAreaCode).setText("48")
            sms.dialog!!.findViewById<EditText>(R.id.editTextInputPhoneNumber).setText("600100101")
            (sms.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }

    /** What the stand-in prints on its console while [run] runs. */
    private fun console(run: () -> Unit): String {
        // Each byte goes both into the buffer and to the real System.out, so the output stays
        // visible while it is captured.
        val console = ByteArrayOutputStream()
        val out = System.out
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) {
                console.write(b)
                out.write(b)
            }
        }, true))
        // The original stream is restored in finally, so an assertion failing inside run does not
        // leave System.out redirected.
        try {
            run()
        } finally {
            System.setOut(out)
        }
        return console.toString()
    }

    /** Asks for a reset code by [ask], types the code the stand-in printed and a new password, signs in with it. */
    private fun resetPassword(login: LoginActivity, ask: () -> Unit) {
        // The wait for ResetPasswordDialog runs inside the capture, so the printed code is already
        // in the buffer when the regex runs.
        val code = Regex("reset code for ola.nowak@example.com: (\\d+)").find(console {
            ask()
            assertTrue(AppRun.idleUntil { login.supportFragmentManager.findFragmentByTag("Dialog") is ResetPasswordDialog })
        })!!.groupValues[1]
        val dialog = login.supportFragmentManager.findFragmentByTag("Dialog") as ResetPasswordDialog
        // Pending tasks are run before the dialog's inputs are filled.
        AppRun.pump()
        dialog.passwordInput.setText("NewSecret1!")
        dialog.confirmInput.setText("NewSecret1!")
        dialog.codeInput.setText(code)
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(Account.shows(login, login.getString(R.string.password_changed)))

        // The confirmation dialog is dismissed before signing in with the new password.
        ShadowDialog.getLatestDialog().dismiss()
        Account.signIn(login, "ola.nowak@example.com", "NewSecret1!")
        assertTrue(UserApi(AppRun.until(login, MainActivity::class.java)!!).isLoggedIn)
    }

    @Test
    fun privacyPolicyAndRegulations() {
        val main = AppRun.openEvent()
        shadowOf(main).clickMenuItem(R.id.nav_policy)
        val policy = AppRun.next(main) as PrivacyPolicyActivity
        assertTrue(html(policy).contains("privacy policy of the demo group"))

        shadowOf(main).clickMenuItem(R.id.nav_regulation)
        val terms = AppRun.next(main) as PrivacyPolicyActivity
        // The regulations text is waited for with idleUntil, while the policy text is checked at
        // once.
        assertTrue(AppRun.idleUntil { html(terms).contains("house rules") })
    }

    private fun html(activity: PrivacyPolicyActivity): String {
        val web = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // Reads the HTML last passed to loadDataWithBaseURL on the content view's first child, or
        // an empty string if nothing was loaded.
        return shadowOf(web).lastLoadDataWithBaseURL?.data ?: ""
    }
}
