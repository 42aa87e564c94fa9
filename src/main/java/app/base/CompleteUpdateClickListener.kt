/*
 * Snackbar action that tells the activity's update manager to finish installing the downloaded
 * update.
 */
package app.base

import android.view.View

class CompleteUpdateClickListener(activity: BaseActivity) : View.OnClickListener {
    private val activity: BaseActivity = activity

    override fun onClick(view: View) {
        activity.appUpdateManager?.completeUpdate()
    }
}
