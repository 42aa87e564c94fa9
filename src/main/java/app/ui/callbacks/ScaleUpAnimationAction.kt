/*
 * Scales the chat count view to 1.1 over 200, then hands itself to ScaleInAction.
 */
package app.ui.callbacks

import app.utils.animateScale

class ScaleUpAnimationAction(val owner: ChatActivity2) : () -> Unit {
    override fun invoke() {
        owner.getChatCountView().animateScale(1.1f, 1.1f, 200, onEnd = ScaleInAction(this))
    }
}
