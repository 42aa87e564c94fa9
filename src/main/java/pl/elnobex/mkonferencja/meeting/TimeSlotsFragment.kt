/*
 * One page of the slot grid. It reads its day's slots from the host MeetingTimeSlotsActivity by
 * its "position" argument and shows them through TimeSlotAdapter in a RecyclerView. Each page
 * registers itself in the host's fragments, so the host can refresh it later with showSlots or
 * clear its picks when a range is chosen on another day. The adapter's callbacks open
 * MeetingPreviewActivity for the meeting they pass, show the too-long message, or clear the other
 * days.
 */
package pl.elnobex.mkonferencja.meeting

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.events.api.EventDays
import app.model.SlotItem
import app.schedule.ui.TimeSlotAdapter
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R

/**
 * The 15-minute slots of one day of MeetingTimeSlotsActivity ("position" argument).
 */
class TimeSlotsFragment : Fragment() {

    /**
     * Null when the fragment is detached or hosted by another activity; every use then does
     * nothing.
     */
    private val slotsActivity: MeetingTimeSlotsActivity?
        get() = activity as? MeetingTimeSlotsActivity

    /**
     * Falls back to 0 when no arguments were set, which is the first day.
     */
    private val position: Int
        get() = arguments?.getInt("position") ?: 0

    private var slots: List<SlotItem> = emptyList()
    private var adapter: TimeSlotAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_time_slots, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the host, nothing is registered and the list gets no adapter.
        val host = slotsActivity ?: return
        // Keyed by position, so a recreated page replaces the old one at the same day.
        host.fragments.put(position, this)
        val newMeeting = host.creationMode == EventDays.CreationMode.NewMeetingMode
        adapter = TimeSlotAdapter(newMeeting, { meeting ->
            val intent = Intent(host, MeetingPreviewActivity::class.java)
            intent.putExtra("meeting", meeting)
            startActivity(intent)
        }, {
            AppUtils.showMessage(host, getString(R.string.time_slots_too_long))
        }, {
            // One meeting is one range, so a range picked on this day clears the other days.
            host.clearSelection(except = this)
        })
        showSlots()
        // The layout's root is the RecyclerView itself, so the inflated view is cast directly.
        val list = view as RecyclerView
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
    }

    /** Shows the day's slots as the host holds them now. */
    fun showSlots() {
        // Empty until the host has built daySlots; the host calls showSlots again once they exist.
        slots = slotsActivity?.daySlots?.getOrNull(position) ?: emptyList()
        adapter?.items = slots
        adapter?.notifyDataSetChanged()
    }

    /** The slots picked on this day. */
    fun getSelectedSlots(): List<SlotItem>? = slots.filter { it.isSelected }

    fun clearSelection() {
        // The SlotItems are the host's daySlots objects, so clearing them here also clears them in
        // the host's data.
        slots.forEach { it.isSelected = false }
        adapter?.notifyDataSetChanged()
    }

    companion object {
        fun newInstance(position: Int) = TimeSlotsFragment().apply {
            arguments = Bundle().apply { putInt("position", position) }
        }
    }
}
