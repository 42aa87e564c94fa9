/*
 * Base activity that finishes itself on the toolbar Up action and shows at most one non-cancelable
 * progress dialog at a time, which it dismisses when the activity is destroyed.
 */
package app.base

import android.annotation.SuppressLint
import androidx.appcompat.app.AppCompatActivity

@SuppressLint("Registered")
open class BaseActivity2 : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    /**
     * finish() runs before super so the Up action closes this screen rather than relying on a
     * parent activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    protected fun showProgress(message: String) {
        // Dismissing first means a second call replaces the dialog instead of leaving an earlier
        // one on screen with no reference to close it.
        dismissProgress()
        try {
            progressDialog = ProgressDialog.newInstance(message)
            progressDialog?.isCancelable = false
            progressDialog?.show(supportFragmentManager, "Dialog")
        } catch (_: Exception) {

        }
    }

    protected fun dismissProgress() {
        try {
            progressDialog?.dismiss()
            progressDialog = null
        } catch (_: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissProgress()
    }
}
