/*
 * Selection callback that does nothing when an item is selected.
 */
package app.admin.callbacks

import app.dialogs.SelectionCallback

object NoOpPushCallback : SelectionCallback {
    override fun onSelected() {}
}
