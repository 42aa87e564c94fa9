/*
 * Applies the wall sort order chosen in a dialog: the clicked item's index becomes the fragment's
 * sortOrder, the wall reloads, and the choice is saved as wallOrderType in the user's config
 * store.
 */
package app.screens

import android.content.DialogInterface

internal class WallOrderClickListener(val fragment: WallFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        fragment.sortOrder = which
        fragment.loadData()

        val settings = fragment.getUserSettings()
        settings?.also { settings.configStore.putInt("wallOrderType", fragment.sortOrder) }
    }
}
