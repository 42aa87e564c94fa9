/*
 * Forwards start and each repeat to startAction, and end and cancel to endAction; a cancelled
 * animation reports cancel, then end.
 */
package app.ui.util

import android.animation.Animator

class RepeatCancelAnimatorListener(val startAction: () -> Unit, val endAction: () -> Unit) : Animator.AnimatorListener {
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
