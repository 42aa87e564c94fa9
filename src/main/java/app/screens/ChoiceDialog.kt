package app.screens

import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Asks the user to choose with up to three buttons; each button runs its action, if any, and
 * onDismiss runs whenever the dialog closes.
 */
fun showChoiceDialog(
    fragment: Fragment?, title: String?, message: String?, negativeText: String?, positiveText: String?,
    onNegative: (() -> Unit)?, onPositive: (() -> Unit)?, neutralText: String?, onNeutral: (() -> Unit)?,
    onDismiss: (() -> Unit)?
) {
    val context = fragment?.activity ?: return
    val builder = MaterialAlertDialogBuilder(context).setTitle(title).setMessage(message)
    if (negativeText != null) builder.setNegativeButton(negativeText) { _, _ -> onNegative?.invoke() }
    if (positiveText != null) builder.setPositiveButton(positiveText) { _, _ -> onPositive?.invoke() }
    if (neutralText != null) builder.setNeutralButton(neutralText) { _, _ -> onNeutral?.invoke() }
    builder.setOnDismissListener { onDismiss?.invoke() }
    builder.show()
}
