package conference.app.core.callbacks

import android.view.View
import app.utils.AppUtils

/**
 * Run when the like button has grown: brings it back to its normal size.
 */
class LikeButtonShrinkAction(private val view: View?) : () -> Unit {
    override fun invoke() {
        AppUtils.animateScale(view, 1f, 1f, 200)
    }
}
