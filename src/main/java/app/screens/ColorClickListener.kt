/*
 * Opens a conference item's link in a custom tab tinted with the user's primary colour, or black
 * when no user settings are available.
 */
package app.screens

import android.graphics.Color
import android.view.View
import app.model.ConferenceInfo
import app.utils.AppUtils

class ColorClickListener(
    private val parent: ConferenceInfoFragment,
    private val item: ConferenceInfo
) : View.OnClickListener {
    override fun onClick(view: View) {
        val f1 = parent
        val m = f1.getUserSettings()
        val color = m?.primaryColor ?: Color.BLACK
        AppUtils.openCustomTab(f1, color, item.link)
    }
}
