/*
 * Dialog button listener that ignores every click, whatever button was pressed.
 */
package app.screens

import android.content.DialogInterface

internal object NoOpDialogClickListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {
  }
}
