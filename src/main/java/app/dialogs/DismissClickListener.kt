/*
 * A shared dialog click listener whose onClick ignores its arguments entirely.
 */
package app.dialogs

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {}
}
