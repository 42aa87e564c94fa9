/*
 * Confirm listener for HorizontalProgressDialog whose onConfirm has no effect.
 */
package app.screens

import app.base.HorizontalProgressDialog

class NoOpCallback : HorizontalProgressDialog.OnConfirmListener {
    override fun onConfirm() {
        // do nothing
    }
}
