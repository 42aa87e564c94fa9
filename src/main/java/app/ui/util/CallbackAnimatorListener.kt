/*
 * startAction runs on start and each repeat; endAction runs on end and on cancel, and a cancelled
 * animator reports both.
 */
package app.ui.util

import android.animation.Animator

class CallbackAnimatorListener(val startAction: () -> Unit, val endAction: () -> Unit) : Animator.AnimatorListener {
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
