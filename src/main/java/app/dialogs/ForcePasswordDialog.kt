/*
 * Requires a new password, typed twice, and offers logout as the only other way out. Validation
 * runs in a handler installed in onStart, so an error keeps the dialog open. onSubmit receives the
 * password, and the caller then uses updateState to lock the buttons and later close the dialog.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R

class ForcePasswordDialog : DialogFragment() {
    companion object {

    }
    var dialogView: View? = null
    var passwordInput: TextInputEditText? = null
    var confirmInput: TextInputEditText? = null
    var onSubmit: ((String)->Unit) = EmptyPasswordAction
    var onLogout: (()->Unit)= DefaultLogoutAction

    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val b = MaterialAlertDialogBuilder(requireContext())
        dialogView = View.inflate(activity, R.layout.dialog_force_change_password, null)
        passwordInput = dialogView?.findViewById(R.id.editTextPassword)
        confirmInput = dialogView?.findViewById(R.id.editTextPassword2)
        b.setTitle(getString(R.string.password_change_required))
        b.setView(dialogView)
        // A placeholder only: onStart replaces this button's click listener, which stops
        // AlertDialog from closing itself on that button.
        b.setPositiveButton(getString(R.string.change), CancelClickListener)
        b.setNegativeButton(getString(R.string.logout)) { dialog, _ ->
            AppUtils.hideKeyboard(this, dialogView)
            // The negative button keeps the usual AlertDialog behaviour and closes the dialog
            // after onLogout.
            onLogout()
        }
        return b.create()
    }

    override fun onStart() {
        super.onStart()
        val d = dialog as AlertDialog?
        if (d != null) {
            // The buttons exist only after the dialog is shown, which is why this is done in
            // onStart rather than in onCreateDialog.
            d.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener {
                val tl = AppUtils.getTextInputLayout(passwordInput)
                // Clears the previous error before the checks run again.
                tl?.error = null
                val password = AppUtils.getText(passwordInput)
                if (!AppUtils.isValidPassword(password)) {
                    val tl = AppUtils.getTextInputLayout(passwordInput)
                    tl?.error = getString(R.string.error_invalid_password)
                    return@setOnClickListener
                }

                if (password != AppUtils.getText(confirmInput)) {
                    val tl = AppUtils.getTextInputLayout(passwordInput)
                    // The mismatch error is also shown on the first field's layout.
                    tl?.error = getString(R.string.error_passwords_are_diffrent)
                    return@setOnClickListener
                }

                AppUtils.hideKeyboard(this, dialogView)
                onSubmit(password)
            }
        }
    }

    /** While [inProgress] the buttons are disabled; the dialog closes once it is no longer [open]. */
    fun updateState(inProgress: Boolean, open: Boolean) {
        val d = dialog as AlertDialog?
        d?.getButton(Dialog.BUTTON_POSITIVE)?.isEnabled = !inProgress
        d?.getButton(Dialog.BUTTON_NEGATIVE)?.isEnabled = !inProgress
        // dismissAllowingStateLoss does not throw when the state is already saved, for example
        // when a result arrives while the app is in the background.
        if (!open) dismissAllowingStateLoss()
    }
}
