/*
 * Hides the map card by setting its alpha to zero; its visibility is left unchanged.
 */
package app.ui.callbacks

import pl.elnobex.mkonferencja.activities.MapsActivity

class MapCardHider(private val activity: MapsActivity) : () -> Unit {
    override fun invoke() {
        activity.binding.mapCardView.alpha = 0f
    }
}
