/*
 * Dialog click listener that ignores every click, for buttons that need a listener but no action.
 */
package app.screens

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
    }
}
