/*
 * Closes the wall message screen and shows a short deleted-message toast; the toast uses the
 * application context, so it is not tied to the finishing activity.
 */
package app.ui.callbacks

import android.widget.Toast
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.WallMessageActivity

class WallMessageDeletedRunnable(private val host: WallMessageActivity) : Runnable {

    override fun run() {
        host.finish()
        Toast.makeText(
            host.applicationContext, host.getString(R.string.error_wall_message_deleted), Toast.LENGTH_SHORT
        ).show()
    }

}
