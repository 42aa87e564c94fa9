/*
 * Calls AppUtils.animateScale on the chat count view of the holder's owner, with both scale values
 * set to 1 and a final argument of 200.
 */
package app.ui.callbacks

import app.utils.AppUtils

class ScaleInAction(
    private val holder: ScaleUpAnimationAction
) : () -> Unit {

    override fun invoke() {
        val a = holder.owner
        AppUtils.animateScale(
            a.getChatCountView(),
            1f,
            1f,
            200
        )
    }
}
