/*
 * Counts clicks down on a shared IntRef and runs action when it hits zero, then resets it;
 * starting at 3, the third click fires.
 */
package app.ui.util

import android.view.View
import kotlin.jvm.internal.Ref

class EveryNthClickListener(private val counter: Ref.IntRef, private val action: () -> Unit, private val threshold : Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (--counter.element == 0) {
            action.invoke()
            counter.element = threshold
        }
    }
}
