package app.adapters

import android.content.Context
import android.widget.BaseAdapter
import app.conference.AppConfig
import pl.elnobex.mkonferencja.MKApp

/**
 * Base of the list adapters built with the context they draw in; a row's id is its position.
 */
abstract class ContextBaseAdapter(protected val context: Context?) : BaseAdapter() {

    override fun getItemId(position: Int): Long = position.toLong()

    /** The current event's settings, for its colours. */
    protected val settings: AppConfig
        get() = MKApp.instance.appConfig!!
}
