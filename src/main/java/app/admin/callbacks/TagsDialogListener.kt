package app.admin.callbacks

import android.content.DialogInterface
import android.view.View
import app.model.AgendaGroup
import pl.elnobex.mkonferencja.admin.AdminPushActivity
import java.util.ArrayList

/**
 * Confirm button of the tags dialog: keeps the tags for sending and joins the names of the checked
 * ones into the tags field. A notification goes either to tags or to groups, so the groups card is
 * hidden while any tag is checked.
 */
class TagsDialogListener(
    private val activity: AdminPushActivity,
    private val tags: ArrayList<AgendaGroup>
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        activity.tags = tags
        val names = tags.filter { it.checked }.joinToString(", ") { it.name }
        activity.binding.cardViewGroups.visibility = if (names.isNotEmpty() || activity.groups.isEmpty()) View.GONE else View.VISIBLE
        activity.binding.tagsField.setText(names)
    }
}
