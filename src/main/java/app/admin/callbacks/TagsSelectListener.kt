/*
 * When the dialog button is pressed, builds a comma-separated list of the checked tag names and
 * puts it in the tags field.
 */
package app.admin.callbacks

import android.content.DialogInterface
import android.view.View
import app.model.AgendaGroup
import pl.elnobex.mkonferencja.admin.AdminPushActivity
import java.util.ArrayList

class TagsSelectListener(
    private val activity: AdminPushActivity,
    private val groups: ArrayList<*>
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // Example: checked names A and C build "A, C, ", which becomes "A, C" in the field. With
        // no checked names the field is emptied.
        val result = StringBuilder()
        for (item in groups) {
            val g = item as AgendaGroup
            if (g.checked) {
                result.append(g.name).append(", ")
            }
        }

        activity.binding.cardViewTags.visibility = if (result.length > 0) View.GONE else View.VISIBLE
        // Drop the trailing ", " separator
        activity.binding.editText2.setText(if (result.length > 0) result.toString().substring(0, result.length - 2) else "")
    }
}
