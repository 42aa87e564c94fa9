/*
 * Invoking it advances the splash activity through SplashActivity.goNext.
 */
package app.ui.callbacks

import pl.elnobex.mkonferencja.activities.SplashActivity

class SplashNextStep(
    private val activity: SplashActivity,
    private val text: String?
) {
    operator fun invoke() {
        SplashActivity.goNext(activity)
    }
}
