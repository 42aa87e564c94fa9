/*
 * Implements a no-argument function type that finishes the given SplashActivity.
 */
package app.ui.callbacks

import pl.elnobex.mkonferencja.activities.SplashActivity

/**
 * Finishes [SplashActivity] when invoked.
 */
class SplashFinishAction(private val activity: SplashActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
