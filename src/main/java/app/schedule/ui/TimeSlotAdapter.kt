/*
 * Lists 15-minute time slots and turns taps into either opening a slot's meeting or selecting a
 * range of slots. A first tap on a bookable slot makes it the anchor; a second tap selects or
 * clears the slots between the two and releases the anchor. In multi-select mode each completed
 * range replaces earlier selections, stops at the first unbookable slot, is capped at eight slots,
 * and is reported through onTimeToLong and onTimeSelect. Selection and anchor state live on the
 * SlotItem objects and in selectedSlot, and bind derives each row's styling from them.
 */
package app.schedule.ui

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.Meeting
import app.model.SlotItem
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

internal class TimeSlotAdapter(
    private val multiSelect: Boolean,
    private val onTimeClick: (meeting: Meeting) -> Unit,
    private val onTimeToLong: () -> Unit,
    private val onTimeSelect: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A single formatter shared by all holders of this adapter; each new holder sets its time zone
     * again in init.
     */
    private val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    var items: List<SlotItem>? = null
    /**
     * Holds the anchor between the two taps of a range; null means the next bookable tap starts a
     * new range.
     */
    var selectedSlot: SlotItem? = null

    override fun getItemCount() = AppUtils.sizeOrZero(items)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TimeSlotHolder).bind(items!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        TimeSlotHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_time_slot, parent, false))

    inner class TimeSlotHolder(
        private val root: View
    ) : RecyclerView.ViewHolder(root) {
        private val lineView: View = root.findViewById(R.id.viewLine)
        private val startTimeView: TextView = root.findViewById(R.id.textViewName)
        private val endTimeView: TextView = root.findViewById(R.id.textViewName2)

        init {
            // The zone is read from the config store under "timezone", with the app config's
            // timezone as the fallback argument; a null or empty result falls back to the device
            // default zone.
            val zone = MKApp.instance!!.appConfig?.configStore?.getString(
                "timezone",
                MKApp.instance!!.appConfig?.timezone
            )
            dateFormat.timeZone =
                if (zone.isNullOrEmpty()) TimeZone.getDefault() else TimeZone.getTimeZone(zone)
            root.setOnClickListener {
                // Opening a meeting does not end the handler, so a bookable slot that holds a
                // meeting also takes part in selection. In multi-select mode, meetings with status
                // 5 or 6 are not opened.
                val slotItem = items!![adapterPosition]
                (slotItem.meeting)?.takeIf {
                    if (!multiSelect)
                        return@takeIf true
                    return@takeIf it.meetingStatus !in 5..6
                }?.let {
                    onTimeClick(it)
                }

                // Unbookable slots can still open their meeting but never start or finish a range.
                if (!slotItem.isBookable)
                    return@setOnClickListener

                // First tap: remember the slot and flag it so bind draws it with rect_line2.
                if (selectedSlot == null) {
                    selectedSlot = slotItem
                    slotItem.isAnchor = true
                    notifyDataSetChanged()
                } else {
                    // For an anchor at index 5 and a tap at index 2, min is 2 and max is 5, so the
                    // order of the taps does not matter.
                    val a = items?.indexOf(selectedSlot) ?: 0
                    val b = items?.indexOf(slotItem) ?: 0
                    val min = if (a > b) b else a
                    val max = if (a > b) a else b
                    if (multiSelect)
                        items?.forEach { it.isSelected = false }
                    // The range is cleared only when all of its slots are already selected; for
                    // 2..5 with 4 selected, 5 + 1 - 2 - 4 = 0, so select is false. In multi-select
                    // mode the flags were just cleared, so selected is 0 and the range is always
                    // selected.
                    val selected = (min..max).count { items!![it].isSelected }
                    val select = selected == 0 || max + 1 - min - selected > 0
                    // In multi-select mode at most eight slots of the range are changed
                    var remaining = 8
                    for (it in min..max) {
                        val item = items!![it]
                        // In single mode, unbookable slots inside the range are toggled too; in
                        // multi-select mode the first one ends the range, leaving later slots
                        // untouched.
                        if (!item.isBookable && multiSelect) {
                            break
                        }
                        if (multiSelect && remaining == 0) {
                            break
                        }
                        item.isSelected = select
                        if (multiSelect)
                            remaining--
                    }
                    // This fires when the indices differ by 8 or more. For example, indices 2
                    // and 11 differ by 9, while the loop above has already stopped after eight
                    // slots.
                    if (multiSelect && max - min >= 8) {
                        onTimeToLong()
                    }
                    // The anchor flag is dropped before the rebind so no row keeps the anchor
                    // look, and resetting selectedSlot makes the next tap start a new range.
                    selectedSlot?.isAnchor = false
                    notifyDataSetChanged()
                    selectedSlot = null
                    if (multiSelect)
                        onTimeSelect()
                }
            }
        }

        // Holders are reused, so background, alpha, status line and strike-through are reset
        // first. The active/past branch then sets colours, and the anchor and disabled checks run
        // last so they override it, with disabled applied after anchor.
        fun bind(item: SlotItem) {
            root.apply {
                background = MKApp.instance!!.getDrawable(R.drawable.rect_line)
                alpha = 1f
            }
            // startTime is multiplied by 1000L to get Long milliseconds; the end label adds 15
            // minutes, so a 09:00 start shows 09:15.
            startTimeView.text = dateFormat.format(item.startTime * 1000L)
            endTimeView.text = dateFormat.format(item.startTime * 1000L + 15 * 60 * 1000L)
            endTimeView.alpha = 1f
            lineView.visibility = View.GONE
            startTimeView.paintFlags = startTimeView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            endTimeView.paintFlags = endTimeView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            // Start times are in seconds; a slot stays active until 16 minutes before it starts
            if (item.isBookable && item.startTime - 960 >= System.currentTimeMillis() / 1000) {
                // Status -1 means no status line; 1, 6 and 5 colour it green, yellow and blue.
                if (item.status != -1) {
                    lineView.visibility = View.VISIBLE
                    when (item.status) {
                        1 -> lineView.setBackgroundColor(
                            ContextCompat.getColor(
                                root.context,
                                R.color.green
                            )
                        )
                        6 -> lineView.setBackgroundColor(
                            ContextCompat.getColor(
                                root.context,
                                R.color.yellow
                            )
                        )
                        5 -> lineView.setBackgroundColor(
                            ContextCompat.getColor(
                                root.context,
                                R.color.blue
                            )
                        )
                    }
                }
                // In multi-select mode a selected slot gets the accent colour with white text,
                // falling back to R.color.accent2 when there is no app config. In single mode it
                // is drawn dark grey at 40% opacity.
                if (item.isSelected) {
                    if (multiSelect) {
                        val color =
                            (MKApp.instance!!.appConfig)?.accentColor
                                ?: ContextCompat.getColor(MKApp.instance!!, R.color.accent2)
                        root.apply {
                            setBackgroundColor(color)
                        }
                        // The literal is a Long because it exceeds Int.MAX_VALUE; toInt() keeps
                        // the ARGB bits, giving opaque white.
                        startTimeView.setTextColor(0xFFFFFFFF.toInt())
                        endTimeView.setTextColor(0xFFFFFFFF.toInt())
                    } else {
                        root.alpha = 0.4f
                        MKApp.instance!!.apply {
                            root.setBackgroundColor(ContextCompat.getColor(this, R.color.DarkGray))
                            startTimeView.setTextColor(ContextCompat.getColor(this, R.color.black))
                            endTimeView.setTextColor(ContextCompat.getColor(this, R.color.black))
                        }
                    }
                } else {
                    startTimeView.setTextColor(ContextCompat.getColor(MKApp.instance!!, R.color.black))
                    endTimeView.setTextColor(ContextCompat.getColor(MKApp.instance!!, R.color.black))
                }
            } else {
                // Past or unbookable slots with a meeting keep black text and their status line;
                // those without one get rect_line3, secondary and primary text colours and 40%
                // opacity.
                if (item.status != -1) {
                    startTimeView.setTextColor(ContextCompat.getColor(MKApp.instance!!, R.color.black))
                    endTimeView.setTextColor(ContextCompat.getColor(MKApp.instance!!, R.color.black))
                    lineView.visibility = View.VISIBLE
                    when (item.status) {
                        1 -> lineView.setBackgroundColor(
                            ContextCompat.getColor(
                                root.context,
                                R.color.green
                            )
                        )
                        6 -> lineView.setBackgroundColor(
                            ContextCompat.getColor(
                                root.context,
                                R.color.yellow
                            )
                        )
                        5 -> lineView.setBackgroundColor(
                            ContextCompat.getColor(
                                root.context,
                                R.color.blue
                            )
                        )
                    }
                } else {
                    root.background =
                        MKApp.instance!!.getDrawable(R.drawable.rect_line3)
                    MKApp.instance!!.apply {
                        startTimeView.setTextColor(ContextCompat.getColor(this, R.color.text_color_secondary))
                        endTimeView.setTextColor(ContextCompat.getColor(this, R.color.text_color_primary))
                    }
                    root.alpha = 0.4f
                }
            }

            // The anchor look restores full opacity, even for a slot that was dimmed above.
            if (item.isAnchor) {
                root.apply {
                    background = MKApp.instance!!.getDrawable(R.drawable.rect_line2)
                    alpha = 1f
                }
                MKApp.instance!!.apply {
                    startTimeView.setTextColor(ContextCompat.getColor(this, R.color.black))
                    endTimeView.setTextColor(ContextCompat.getColor(this, R.color.black))
                }
            }
            // Checked last, so a disabled slot shows at 30% opacity whatever its selection or
            // anchor state.
            if (item.isDisabled) {
                root.apply {
                    background = MKApp.instance!!.getDrawable(R.drawable.rect_line)
                    alpha = 0.3f
                }
                MKApp.instance!!.apply {
                    startTimeView.setTextColor(ContextCompat.getColor(this, R.color.text_color_secondary))
                    endTimeView.setTextColor(ContextCompat.getColor(this, R.color.text_color_primary))
                }
            }
        }
    }
}
