/*
 * Finishes the survey screen with RESULT_OK when invoked as a no-argument action.
 */
package app.ui.callbacks

import android.app.Activity
import pl.elnobex.mkonferencja.activities.SurveyActivity

class SurveyFinishAction(private val activity: SurveyActivity) : () -> Unit {

    override fun invoke() {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
