package pl.elnobex.mkonferencja.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * The ListView of the partner screen's contact, participant and related lists.
 */
class CustomListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ListView(context, attrs)
