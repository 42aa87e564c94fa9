/*
 * A shared dialog click listener whose onClick ignores its arguments entirely.
 */
package app.dialogs

import android.content.DialogInterface

object CancelClickListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
