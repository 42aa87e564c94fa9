/*
 * Animates the view's scale back to 1.0 with duration 200.
 */
package app.ui.callbacks

import android.view.View
import app.utils.animateScale

class ViewFadeInAction(private val view: View) : () -> Unit {
    override fun invoke() {
        view.animateScale(1.0f, 1.0f, 200)
    }
}
