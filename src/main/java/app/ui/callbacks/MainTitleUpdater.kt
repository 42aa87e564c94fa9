/*
 * When the login-required dialog asks for a login, this opens the login screen. The screen is
 * titled with module 11's title, or with the default drawer login string when that module is
 * absent.
 */
package app.ui.callbacks

import app.dialogs.LoginRequiredDialog
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.MainActivity

class MainTitleUpdater(private val activity: MainActivity) : LoginRequiredDialog.LoginListener {

    override fun onLogin() {
        val module = activity.getModule(11)
        activity.openLogin(if (module != null) module.title else activity.getString(R.string.drawer_login))
    }
}
