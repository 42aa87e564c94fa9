/*
 * Turns a no-argument lambda into a View.OnClickListener; the clicked view is ignored.
 */
package app.ui.util

import android.view.View

class ActionClickListener(val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
       action.invoke()
    }
}
