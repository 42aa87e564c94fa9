/*
 * Forwards the phone number entered in the SMS reset dialog to the login screen so it can send an
 * access code.
 */
package app.ui.callbacks

import app.dialogs.ResetBySmsDialog
import pl.elnobex.mkonferencja.activities.LoginActivity

class LoginPhoneCallback(val activity: LoginActivity) : ResetBySmsDialog.SmsCodeListener {
    override fun onCodeEntered(phone: String) {
        this.activity.sendAccessCode(1, phone)
    }
}
