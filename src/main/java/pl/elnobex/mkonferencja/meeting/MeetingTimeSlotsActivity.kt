package pl.elnobex.mkonferencja.meeting

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.forEach
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.base.BaseActivity
import app.events.api.EventDays
import app.meeting.NewTimeSlotsCoroutine
import app.meeting.SaveTimeSlotsJob
import app.meeting.TabDateConfigurator
import app.meeting.UserTimeSlotsCoroutine
import app.model.Meeting
import app.model.SlotItem
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.launch
import pl.elnobex.mkonferencja.MKApp
import pl.mkonferencja.mowievents.R
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The 15-minute slots of the meeting days. In UserMode the user marks the slots when they cannot
 * meet, saved to the server; in NewMeetingMode ("CREATION_MODE" extra) a range is picked for a new
 * meeting, avoiding the other participant's "BLOCKED_TIME_SLOTS", and returned to the caller.
 */
class MeetingTimeSlotsActivity : BaseActivity() {

    class Binding(val root: View) {
        val tabLayout: TabLayout = root.findViewById(R.id.tabLayoutSlots)
        val imageView3: ImageView = root.findViewById(R.id.imageViewSlotsInfo)
        val textView13: TextView = root.findViewById(R.id.textViewSlotsInfo)
        val imageViewMeetingInfo: ImageView = root.findViewById(R.id.imageViewMeetingInfo)
        val textViewMeetingInfo: TextView = root.findViewById(R.id.textViewMeetingInfo)
        val viewPager: ViewPager2 = root.findViewById(R.id.viewPagerSlots)
        val buttonSave: MaterialButton = root.findViewById(R.id.buttonSaveSlots)
    }

    lateinit var binding: Binding
    var creationMode = EventDays.CreationMode.UserMode
    val days = ArrayList<Long>()
    var dateFormat: SimpleDateFormat? = null

    /** Slot starts (seconds) shown as picked. */
    var selectedTimeSlots: List<Int>? = null

    /** Slot starts (seconds) that cannot be picked. */
    val blockedTimeSlots = ArrayList<Int>()

    /** The day pages created so far, by position. */
    val fragments = SparseArray<TimeSlotsFragment>()

    /** The slots of each day, built by showTimeSlots. */
    val daySlots = ArrayList<List<SlotItem>>()

    private var meetings: List<Meeting> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = Binding(LayoutInflater.from(this).inflate(R.layout.activity_meeting_time_slots, null))
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        creationMode = intent.getStringExtra("CREATION_MODE")?.let { EventDays.CreationMode.valueOf(it) }
            ?: EventDays.CreationMode.UserMode
        title = getString(if (creationMode == EventDays.CreationMode.NewMeetingMode) R.string.meeting_time_hint else R.string.time_slots_title)
        binding.buttonSave.setOnClickListener { lifecycleScope.launch { SaveTimeSlotsJob(this@MeetingTimeSlotsActivity).save() } }

        if (creationMode == EventDays.CreationMode.NewMeetingMode) {
            NewTimeSlotsCoroutine(this).invoke()
        } else {
            lifecycleScope.launch { UserTimeSlotsCoroutine(this@MeetingTimeSlotsActivity)() }
        }
    }

    /** Reads the meeting days and the stored meetings; runs off the main thread. */
    fun prepareTimeSlots() {
        val zone = appConfig?.configStore?.getString("timezone", appConfig?.timezone)
        dateFormat = SimpleDateFormat("dd MMMM", Locale.getDefault()).apply {
            timeZone = if (zone.isNullOrEmpty()) TimeZone.getDefault() else TimeZone.getTimeZone(zone)
        }
        days.clear()
        days.addAll(EventDays.getDayStarts(appConfig))
        meetings = MKApp.instance.meetingApi.getMeetingsInRange(0, Int.MAX_VALUE)
    }

    /** Builds the slots of every day from the meetings, selected and blocked slots, and shows them. */
    fun showTimeSlots() {
        val newMeeting = creationMode == EventDays.CreationMode.NewMeetingMode
        val selected = selectedTimeSlots ?: emptyList()
        daySlots.clear()
        for (day in days) {
            val dayStart = (day / 1000).toInt()
            daySlots.add((0 until 96).map { i ->
                val start = dayStart + i * 900
                // Only pending and accepted meetings hold their time.
                val meeting = meetings.firstOrNull { it.start <= start && start < it.end && it.meetingStatus in 0..1 }
                val blocked = start in blockedTimeSlots
                SlotItem(start, meeting, meeting == null && !(newMeeting && blocked), newMeeting && blocked).apply {
                    isSelected = start in selected
                }
            })
        }
        // Day pages the system restored before the slots were built take them now; the pager
        // keeps them.
        fragments.forEach { _, fragment -> fragment.showSlots() }
        binding.viewPager.offscreenPageLimit = days.size.coerceAtLeast(1)
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = daySlots.size

            override fun createFragment(position: Int): Fragment = TimeSlotsFragment.newInstance(position)
        }
        TabLayoutMediator(binding.tabLayout, binding.viewPager, TabDateConfigurator(this)).attach()
        binding.viewPager.setCurrentItem(intent.getIntExtra("TIME_SLOTS_POSITION", 0), false)
    }

    /** Clears the picked slots of every day but [except]. */
    fun clearSelection(except: TimeSlotsFragment) {
        fragments.forEach { _, fragment -> if (fragment !== except) fragment.clearSelection() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}
