/*
 * Runs startAction when the animation starts or repeats, and endAction when it ends or is
 * cancelled, so a cancel fires endAction twice.
 */
package app.ui.util

import android.animation.Animator

class PairedAnimatorListener(val startAction: () -> Unit, val endAction: () -> Unit) : Animator.AnimatorListener {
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
