/*
 * Passes the number chosen in an IntInputDialog on to AgendaDetailFragment.submitRegistration,
 * together with the agenda item it was created with.
 */
package app.screens

import app.dialogs.IntInputDialog
import app.model.AgendaItem

internal class ItemSelectionAdapterListener(fragment: AgendaDetailFragment, item: AgendaItem) :
    IntInputDialog.IntValueListener {
    private val fragment: AgendaDetailFragment = fragment
    private val item: AgendaItem = item

    override fun onValueSelected(value: Int) {
        fragment.submitRegistration(item, value)
    }
}
