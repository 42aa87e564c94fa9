/*
 * Non-cancelable dialog that shows a single loading message, created through newInstance and shown
 * by the base activity and fragment while work is running.
 */
package app.base

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import pl.mkonferencja.mowievents.R

class ProgressDialog : DialogFragment() {
    private var message = ""

    override fun onCreateDialog(savedInstanceState: Bundle?) = MaterialAlertDialogBuilder(requireContext()).apply {
        setCancelable(false)

        val v = View.inflate(this@ProgressDialog.context, R.layout.dialog_progress, null)

        (v.findViewById<View>(R.id.textViewLoading) as TextView).apply {
            text = message
        }

        setView(v)
    }.create()

    companion object {
        // The message is kept in a field rather than in fragment arguments.
        fun newInstance(message: String): ProgressDialog {
            return ProgressDialog().apply {
                this.message = message
            }
        }
    }
}
