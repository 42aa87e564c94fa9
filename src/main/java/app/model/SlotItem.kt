package app.model

/**
 * A 15-minute slot of the meeting time-slot grid. startTime is in seconds; status is the status of
 * the meeting in the slot, or -1 when the slot has none.
 */
class SlotItem(
    val startTime: Int,
    val meeting: Meeting?,
    val isBookable: Boolean,
    val isDisabled: Boolean
) {
    val status: Int
        get() = meeting?.meetingStatus ?: -1

    var isSelected: Boolean = false

    /** The first slot tapped when selecting a range. */
    var isAnchor: Boolean = false
}
