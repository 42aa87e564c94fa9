/*
 * Shows the FilterItem list as a multi-choice list with an OK button and a select-all toggle.
 * filters, title and onDismiss are read when the dialog is built, so they must be set first;
 * onDismiss is handed to the FilterAdapter.
 */
package app.dialogs

import android.app.Dialog
import android.content.ContentValues
import android.os.Bundle
import android.view.View
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import app.adapters.FilterAdapter
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.model.FilterItem
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp

class FilterDialog(): DialogFragment() {
    public companion object {

    }

    var onDismiss: () -> Unit = DefaultDismissAction
    var title: String? = null
    var filters: ArrayList<FilterItem>? = null

    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val b = MaterialAlertDialogBuilder(requireContext())
        val view = View.inflate(activity, R.layout.dialog_filters, null)
        b.setView(view)
        b.setTitle(title)
        b.setPositiveButton(R.string.ok, DismissClickListener)

        val dlg = b.create()

        var adapter = FilterAdapter(activity, filters, onDismiss)
        val listView : ListView? = view.findViewById(R.id.listViewFilters)
        listView?.adapter = adapter
        listView?.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        val buttonSelectAll : MaterialButton? = view.findViewById(R.id.buttonSelectAll)
        buttonSelectAll?.setOnClickListener {
            // Despite its name, allInactive becomes true when any item is checked. Then every item
            // is unchecked and 0 is stored; otherwise all are checked and 1 is stored. For
            // example, 2 of 5 checked clears all five.
            var allInactive = false
            adapter.items?.forEach {
                if (it.checked)
                    allInactive = true
            }

            adapter.items?.forEach {
                it.checked= !allInactive
            }

            val db = MKApp.instance!!.database.writableDatabase
            val values = ContentValues()
            values.put("filter", if(allInactive) 0 else 1)
            // A null where clause updates every AgendaCategories row.
            db.update("AgendaCategories", values, null, null)

            adapter.onClickedItem()
            adapter.notifyDataSetChanged()
        }
        return dlg
    }
}
