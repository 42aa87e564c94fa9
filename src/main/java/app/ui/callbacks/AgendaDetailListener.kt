/*
 * Handles the login dialog's login callback by running openLogin for the agenda detail activity
 * inside its lifecycle coroutine scope.
 */
package app.ui.callbacks

import androidx.lifecycle.lifecycleScope
import app.dialogs.LoginRequiredDialog.LoginListener
import kotlinx.coroutines.launch
import pl.elnobex.mkonferencja.activities.AgendaDetailActivity

public class AgendaDetailListener(val activity: AgendaDetailActivity) : LoginListener {
    public override fun onLogin() {
        val a = activity
        a.lifecycleScope.launch { openLogin(a) }
    }
}
