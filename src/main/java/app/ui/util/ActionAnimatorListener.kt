/*
 * Maps animator events to two lambdas: startAction on start and every repeat, endAction on end and
 * cancel, which a cancelled animation reports both.
 */
package app.ui.util

import android.animation.Animator

class ActionAnimatorListener(val startAction: () -> Unit, val endAction: () -> Unit) : Animator.AnimatorListener {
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
