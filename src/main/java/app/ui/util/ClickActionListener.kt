/*
 * Adapts a no-argument lambda to View.OnClickListener, ignoring which view was clicked.
 */
package app.ui.util

import android.view.View

class ClickActionListener( val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        action.invoke()
    }
}
