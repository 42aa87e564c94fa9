package app.adapters

import android.view.View
import app.model.Material

/**
 * Download button of a material row: the row's Material is read from the button's tag.
 */
class DownloadClickListener(private val adapter: FileListAdapter) : View.OnClickListener {
    override fun onClick(v: View) {
        val material = v.tag as? Material ?: return
        adapter.listener.onItemAction(material, v)
    }
}
