/*
 * Applies a suggestion tapped in an AgendaFragment dialog: it takes suggestions[which], expands
 * the search view, clears its focus and submits the text as a query.
 */
package app.screens

import android.content.DialogInterface

class SearchSuggestionClickListener(
    val fragment: AgendaFragment,
    val suggestions: Array<String>
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val suggestion = suggestions[which]
        fragment.searchView?.isIconified = false
        fragment.searchView?.clearFocus()
        fragment.searchView?.setQuery(suggestion, true)
    }
}
