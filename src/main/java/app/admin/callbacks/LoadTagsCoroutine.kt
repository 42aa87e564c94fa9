/*
 * Loads the tag list from the application database on the IO dispatcher, then returns to the
 * caller's context to show or hide the tags card and make the tags field open a choice dialog. It
 * must run in a coroutine whose context can touch views, because the UI updates come after
 * withContext returns.
 */
package app.admin.callbacks

import android.view.View
import app.dialogs.StringChoiceDialog
import app.model.AgendaGroup
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.admin.AdminPushActivity
import pl.mkonferencja.mowievents.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList

suspend fun LoadTagsCoroutine(activity: AdminPushActivity) {
    // Tags are read from the local database off the main thread
    val tags: ArrayList<*>? = withContext(Dispatchers.IO) {
        val app = MKApp.instance!!
        val c = app.database
        c.loadTags()
    }

    // A null or empty result hides the card and leaves the field with no click handler.
    activity.binding.cardViewTags.visibility = if (tags == null || tags.isEmpty()) View.GONE else View.VISIBLE
    if (tags != null && !tags.isEmpty()) {
        activity.binding.tagsField.setOnClickListener {
            @Suppress("UNCHECKED_CAST")
            val list = tags as ArrayList<AgendaGroup>
            val selectionCallback = NoOpTagsCallback
            val listener = TagsDialogListener(activity, list)
            val title = activity.getString(R.string.choose)
            val dialog = StringChoiceDialog()
            dialog.selectionCallback = selectionCallback
            dialog.positiveListener = listener
            dialog.items = list
            dialog.title = title
            dialog.show(activity.supportFragmentManager, "Dialog")
        }
    }
}
