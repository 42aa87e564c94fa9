/*
 * Click listener that cancels the dialog, whatever button was pressed.
 */
package app.admin.callbacks

import android.content.DialogInterface

object DialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, i: Int) {
        dialog.cancel()
    }
}
