/*
 * When invoked with no arguments, submits a registration of 1 for its agenda item through the
 * fragment.
 */
package app.screens

import app.model.AgendaItem

internal class PhotoBoothRefreshAction(fragment: AgendaDetailFragment, item: AgendaItem) :
    () -> Unit {
    private val fragment: AgendaDetailFragment = fragment
    private val item: AgendaItem = item

    override fun invoke() {
        fragment.submitRegistration(item, 1)
    }
}
