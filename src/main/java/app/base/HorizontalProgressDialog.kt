/*
 * Non-cancelable dialog that shows a message and a horizontal progress bar, with a positive button
 * added only when button text was given; tapping the button calls the listener. The caller drives
 * progress through the public progressBar and changes the message through setLoadingText. All
 * three settings are plain fields set by newInstance, not fragment arguments.
 */
package app.base

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import pl.mkonferencja.mowievents.R

class HorizontalProgressDialog : DialogFragment() {

    private var buttonText: String? = null
    private var listener: OnConfirmListener? = null
    private var message = ""
    var progressBar: ProgressBar? = null
    private var loadingText: TextView? = null

    override fun onCreateDialog(savedInstanceState: Bundle?) = MaterialAlertDialogBuilder(requireContext()).apply {
        setCancelable(false)

        val v = View.inflate(this@HorizontalProgressDialog.context, R.layout.dialog_horizontal_progress, null)

        loadingText = (v.findViewById<View>(R.id.textViewLoading) as TextView?)?.apply {
            text = message
        }

        progressBar = v.findViewById(R.id.progressBar)

        setView(v)

        if (buttonText != null) {
            setPositiveButton(buttonText) { _, _ ->
                listener?.onConfirm()
            }
        }

    }.create()

    /**
     * Has no effect until onCreateDialog has run and set loadingText.
     */
    fun setLoadingText(text: String) {
        loadingText?.text = text
    }

    fun interface OnConfirmListener {
        fun onConfirm()
    }

    companion object {
        /**
         * The second parameter is the button text and the third the listener called when it is
         * tapped; null text means no button.
         */
        fun newInstance(message: String, param2: String?, param3: OnConfirmListener?): HorizontalProgressDialog {
            return HorizontalProgressDialog().apply {
                this.message = message
                buttonText = param2
                listener = param3
            }
        }
    }
}
