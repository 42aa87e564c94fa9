/*
 * Runnable that sets the survey results screen's swipe-refresh indicator to refreshing.
 */
package app.ui.callbacks

import pl.elnobex.mkonferencja.activities.SurveyResultsActivity

class SurveyRefreshRunnable(private val activity: SurveyResultsActivity) : Runnable {
        override fun run() {
            val refreshLayout = activity.binding.swipeRefreshLayout
            refreshLayout.isRefreshing = true
        }
    }
