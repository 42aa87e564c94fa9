/*
 * Shared dialog click listener whose onClick ignores both arguments and does nothing.
 */
package app.meeting

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {
    }
}
