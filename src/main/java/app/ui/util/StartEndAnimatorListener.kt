/*
 * startAction fires on start and every repeat, endAction on end and on cancel, so cancelling
 * triggers endAction for both events.
 */
package app.ui.util

import android.animation.Animator

class StartEndAnimatorListener(val startAction: () -> Unit, val endAction: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
        startAction.invoke()
    }

    override fun onAnimationEnd(animator: Animator) {
        endAction.invoke()
    }

    override fun onAnimationCancel(animator: Animator) {
        endAction.invoke()
    }

    override fun onAnimationStart(animator: Animator) {
        startAction.invoke()
    }
}
