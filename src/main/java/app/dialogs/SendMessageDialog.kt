/*
 * Asks for a line of text in a dialog that cannot be cancelled. create fills in the callbacks and
 * labels. The positive button passes the typed text to onSet, and the negative one calls onCancel.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R

class SendMessageDialog() : DialogFragment() {
    companion object {
        /**
         * Both default callbacks do nothing, like the fields' own defaults.
         */
        fun create(title: String?, negativeText: String?, positiveText: String?, onCancel: () -> Unit = EmptyAction, onConfirm: (String) -> Unit = EmptyStringAction): SendMessageDialog {
            var d = SendMessageDialog()
            d.onCancel = onCancel
            d.onSet = onConfirm
            d.title = title
            d.negativeText = negativeText
            d.positiveText = positiveText
            return d
        }
    }

    var onCancel: () -> Unit = DefaultCancelAction
    var onSet: (String) -> Unit = DefaultSetAction

    var title: String? = null
    var negativeText: String? = null
    var positiveText: String? = null

    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val b = MaterialAlertDialogBuilder(activity!!)
        b.setCancelable(false)
        // The title string is shown as the dialog's message, not as its title.
        b.setMessage(title)
        // With negativeText null no negative button is added, so the positive button is the only
        // way to close the dialog.
        negativeText?.let {
            b.setNegativeButton(it) { dialogInterface, i ->
                onCancel()
            }
        }
        val view = View.inflate(activity, R.layout.dialog_send_message, null)
        val input = view.findViewById<TextInputEditText>(R.id.editTextInput)
        b.setView(view)
        b.setPositiveButton(positiveText) { dialogInterface, i ->
            onSet(AppUtils.getText(input))
        }
        return b.create()
    }
}
