/*
 * Toggles a workshop's selection on click, allowing at most 3 at once. It updates the shared
 * count, the selectedWorkshops entry, the checkbox, the model flag, and then the total and
 * summary.
 */
package app.ui.callbacks

import android.view.View
import android.widget.CheckBox
import app.model.AgendaItem
import app.utils.showMessage
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.activities.PaymentActivity

class WorkshopCheckListener(
    private val activity: PaymentActivity,
    private val checkBox: CheckBox,
    private val workshop: AgendaItem
) : android.view.View.OnClickListener {
    override fun onClick(view: View) {
        // The target state is the inverse of the box's current state, and the box is set
        // explicitly below.
        val checked = !checkBox.isChecked
        val newState = if (checked) {
            // With 3 already selected, 3+1 > 3, so the box stays unchecked and the count is
            // unchanged. With 2 selected, the count becomes 3.
            if (activity.selectedCount + 1 > 3) {
                val string = activity.getString(R.string.error_workshops_limit)
                activity.showMessage(string)
                false
            } else {
                activity.selectedCount = activity.selectedCount + 1
                true
            }
        } else {
            activity.selectedCount = activity.selectedCount - 1
            false
        }
        if (newState) {
            activity.selectedWorkshops.put(workshop.id, true)
        } else {
            activity.selectedWorkshops.delete(workshop.id)
        }
        checkBox.setChecked(newState)
        workshop.selected = newState
        activity.updateTotal()
        activity.refreshSummary()
    }
}
