package app.conference

import app.model.AgendaItem
import java.util.ArrayList
import java.util.Date

/**
 * One day page of the agenda: its id and date (the start of the day's last item, in seconds and as
 * a Date), the day's items, and a key renewed on every reload so the pager rebinds the page.
 */
class AgendaDay {
    var id: Int = 0
    var date: Date = Date()
    var items: ArrayList<AgendaItem> = ArrayList()
    var refreshKey: Long = 0L
}
