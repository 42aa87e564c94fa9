/*
 * Selection callback for the tags dialog that ignores each selection.
 */
package app.admin.callbacks

import app.dialogs.SelectionCallback

object NoOpTagsCallback : SelectionCallback {
    override fun onSelected() {}
}
